/*
 * Shows FileManager's items full screen in a ViewPager, starting at the "pos" extra. Images use
 * zoomable views; videos show a thumbnail with a centered play button that opens an external
 * player. Tapping an item toggles the top and bottom bars. Share, delete and edit act on the
 * current page. Back returns the current page as "newPosition" so the gallery can scroll and aim
 * its return transition. After an edit returns OK, FileManager's fileDeleted flag is set so the
 * gallery refreshes, and the pager is rebuilt at item 0.
 */
package com.sydenia.zoomcamera.llashlight;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.sydenia.zoomcamera.llashlight.utils.FileManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Locale;

public class PhotoViewActivity extends AppCompatActivity {
    private ViewPager pager;
    private TextView  txtTitle;
    private View      layBar;
    private View      bottomBar;
    private ImageView btnEdit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_photo_view);

        txtTitle = findViewById(R.id.txtTitle);
        layBar=findViewById(R.id.layBar);
        bottomBar = findViewById(R.id.bottomBar);
        btnEdit = findViewById(R.id.btnEdit);


        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        pager = findViewById(R.id.viewPager);
        pager.setAdapter(new SamplePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                updateTitleText(pos);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        int pos = 0;
        if(getIntent() != null && getIntent().getExtras() != null) {
            pos = getIntent().getIntExtra("pos",0);
        }

        // Set directly because onPageSelected is not raised when the pager stays on the page it is
        // already on.
        updateTitleText(pos);

        pager.setCurrentItem(pos);

        txtTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AlertDialog.Builder builder=new AlertDialog.Builder(PhotoViewActivity.this);
                builder.setTitle("©");
                builder.setMessage(hexToString("546869732070726f64756374206f776e657220697320224c6f6f726a222e"));
                builder.setPositiveButton("OK", null);
                builder.show();
                return true;
            }
        });

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });

        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete();
            }
        });

        findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PhotoViewActivity.this, EditActivity.class);
                // Request code 100; onActivityResult rebuilds the pager only on RESULT_OK.
                intent.putExtra("pos", pager.getCurrentItem());
                startActivityForResult(intent, 100);
            }
        });

        LocalBroadcastManager.getInstance(PhotoViewActivity.this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    /**
     * One page per FileManager entry, with its views built in code rather than inflated.
     */
    private class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return FileManager.getInstance().getFilesCount();
        }

        @Override
        @NonNull
        public View instantiateItem(@NonNull ViewGroup container, int pos) {
            String uri = FileManager.getInstance().getUriForPosition(pos);
            // Same extension test as the gallery: jpg or png is an image and anything else is a
            // video.
            if (uri.endsWith("jpg") || uri.endsWith("png")) {
                PhotoView photoView = new PhotoView(container.getContext());
                ImageLoader.getInstance().displayImage(uri, photoView);
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleViewVisible();
                    }
                });

                container.addView(photoView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                return photoView;
            } else {
                FrameLayout frame = new FrameLayout(container.getContext());
                ImageView btnPlay = new ImageView(container.getContext());
                ImageView img = new ImageView(container.getContext());
                btnPlay.setImageResource(R.drawable.ic_play);
                frame.addView(img, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                ImageLoader.getInstance().displayImage(uri, img);
                FrameLayout.LayoutParams playLP = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);

                playLP.gravity = Gravity.CENTER;
                btnPlay.setLayoutParams(playLP);
                frame.addView(btnPlay);
                // The tag holds the file path rather than the display URI, because FileProvider
                // needs a File.
                btnPlay.setTag(FileManager.getInstance().getPath(pos));
                btnPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            final File file = new File((String)view.getTag());
                            // The authority must match this package's provider. A path outside the
                            // provider's roots makes getUriForFile throw, and the exception is
                            // caught, printed and reported with a toast.
                            Uri fileUri = FileProvider.getUriForFile(PhotoViewActivity.this, "com.sydenia.zoomcamera.llashlight.provider", file);
                            Intent intent = new Intent(Intent.ACTION_VIEW, fileUri);
                            intent.setDataAndType(fileUri, "video/*");
                            // The external player can read the content URI only through this
                            // grant.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(PhotoViewActivity.this, "Sorry something went wrong.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // The play button handles its own taps; taps elsewhere on the frame toggle the
                // bars.
                frame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleViewVisible();

                    }
                });
                container.addView(frame, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                return frame;
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The object is the view instantiateItem returned, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Makes notifyDataSetChanged destroy and re-create every page, so no view of a removed
            // file stays on screen.
            return POSITION_NONE;
        }
    }

    /**
     * Shows the edit button only for images and sets the title to a one-based index over the
     * total; for example, pos 4 of 10 gives "5/10". A null path leaves both unchanged.
     */
    private void updateTitleText(int pos) {
        String path = FileManager.getInstance().getPath(pos);
        if (path == null)
            return;
        if (path.endsWith("jpg") || path.endsWith("png")) {
            btnEdit.setVisibility(View.VISIBLE);
        } else {
            btnEdit.setVisibility(View.GONE);
        }
        txtTitle.setText(String.format(Locale.US, "%d/%d", pos + 1, FileManager.getInstance().getFilesCount()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        showBars();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            FileManager.getInstance().fileDeleted = true;
            pager.setAdapter(new SamplePagerAdapter());
            pager.setCurrentItem(0);
            // Staying on item 0 raises no onPageSelected, so the title is set here.
            updateTitleText(0);
        }
    }

    /**
     * Reads two hex digits at a time and turns each pair into one char with a code from 0 to 255.
     * For example, "41" gives char 65. A trailing odd digit is skipped, because the loop needs
     * both digits of a pair.
     */
    public String hexToString(String txtInHex) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < txtInHex.length() - 1; i += 2) {
            int res = Integer.parseInt(txtInHex.substring(i, i + 2), 16);
            s.append((char) res);
        }
        return s.toString();
    }

    private void share() {
        // The bars are hidden first, so on return the viewer shows only the item until it is
        // tapped.
        hideBars();
        String path = FileManager.getInstance().getPath(pager.getCurrentItem());
        if(path == null)
            return;
        try {
            File file = new File(path);
            // Images and videos share one content URI; only the MIME type and chooser title
            // differ. A path outside the provider's roots throws, and the error goes to the toast.
            Uri uri = FileProvider.getUriForFile(this, "com.sydenia.zoomcamera.llashlight.provider", file);
            if (path.endsWith("jpg") || path.endsWith("png")) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(sendIntent, "Share Image"));
            } else {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("video/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(sendIntent, "Share Video"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Sorry something went wrong.", Toast.LENGTH_LONG).show();
        }
    }

    private void delete() {
        String path = FileManager.getInstance().getPath(pager.getCurrentItem());
        if (path == null) {
            return;
        }
        // The label defaults to video and turns into photo for jpg or png names; it is used in the
        // confirmation text.
        String type = "video";
        if (path.endsWith("jpg") ||  path.endsWith("png")) {
            type = "photo";
        }

        new AlertDialog.Builder(this)
                .setTitle("Delete " + type)
                .setMessage("Are you sure you want to delete this " + type + "?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Read when the user confirms, not when the dialog opened.
                        int pos = pager.getCurrentItem();

                        if (FileManager.getInstance().getFilesCount() == 1) {
                            deleteFile(pos);
                            // The pager must learn of the empty list before its next layout.
                            pager.getAdapter().notifyDataSetChanged();
                            finish();
                        } else {
                            deleteFile(pos);
                            // A new adapter drops every old page. With 5 files, deleting pos 2
                            // leaves 4, and pos 2 now shows what was index 3, with the title
                            // "3/4".
                            pager.setAdapter(new SamplePagerAdapter());
                            pager.setCurrentItem(pos);
                            updateTitleText(pos);
                        }

                    }
                })
                .setNegativeButton(android.R.string.no, null).show();


    }

    /**
     * Removes the file from storage and then its entry from FileManager, so later position lookups
     * shift down by one.
     */
    private void deleteFile(int pos) {
        String path = FileManager.getInstance().getPath(pos);
        if (path == null)
            return;
        File file = new File(path);
        file.delete();
        FileManager.getInstance().deleteFile(pos);
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        // Set before super.onBackPressed, which finishes the activity, so the gallery receives the
        // result.
        returnIntent.putExtra("newPosition", pager.getCurrentItem());
        setResult(Activity.RESULT_OK,returnIntent);
        LocalBroadcastManager.getInstance(PhotoViewActivity.this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        super.onBackPressed();

    }

    /**
     * Bar visibility decides the state: visible bars are hidden, otherwise they are shown.
     */
    private void toggleViewVisible() {
        if(layBar.getVisibility() == View.VISIBLE) {
            hideBars();
        } else {
            showBars();
        }
    }

    private void showBars() {
        layBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        // A white background goes with the bars and a black one with the bare view.
        pager.setBackgroundColor(Color.WHITE);
    }

    private void hideBars() {
        layBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        pager.setBackgroundColor(Color.BLACK);
    }

}
