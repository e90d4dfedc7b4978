/*
 * Shows every file FileManager lists as a grid of square thumbnails, with videos marked by an icon
 * and a duration label. Opening a cell starts PhotoViewActivity with a shared-element transition.
 * When that activity returns, onActivityReenter scrolls to the position it reports and the exit
 * callback maps the transition onto that cell. The fileDeleted flag in FileManager triggers a full
 * refresh in onResume. Duration reads use one MediaMetadataRetriever for every binding, and
 * onDestroy releases it.
 */
package com.sydenia.zoomcamera.llashlight;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.SharedElementCallback;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sydenia.zoomcamera.llashlight.adsandsplash.ads;
import com.sydenia.zoomcamera.llashlight.utils.FileManager;
import com.sydenia.zoomcamera.llashlight.utils.GridSpacingItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GalleryActivity extends AppCompatActivity {

    /**
     * Built in onCreate; the close button calls displayInterstitial on it before finishing.
     */
    ads ads;
    private int screenWidth;
    /**
     * First fully visible grid position, saved in onSaveInstanceState and restored in onCreate; -1
     * when there is none.
     */
    private int lastFirstVisiblePosition = -1;
    private GalleryAdapter    adapter;
    private GridLayoutManager manager;
    /**
     * Position to map the "photo" shared element onto on the next return transition; -1 means no
     * mapping.
     */
    private int               newSharedPos = -1;

    private static  String   LASTPOS ="lastPos";
    private int spanCount = 3;

    /**
     * Shared by every video binding, so reads run one at a time on the UI thread.
     */
    private MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery);

        ads =new ads(GalleryActivity.this);
        ads.forOnCreate();

        initScreenWidth();

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ads.displayInterstitial();
                finish();
            }
        });

        if(savedInstanceState != null) {
            lastFirstVisiblePosition = savedInstanceState.getInt(LASTPOS, -1);
        }

        // Three columns in portrait, five when the display is rotated 90 or 270 degrees.
        spanCount = 3;
        int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            spanCount = 5;
        }

        RecyclerView recView = findViewById(R.id.recView);
        recView.setHasFixedSize(true);

        manager = new GridLayoutManager(this, spanCount);

        recView.setLayoutManager(manager);


        adapter =new GalleryAdapter();
        recView.setAdapter(adapter);


        // Spacing of 10 between cells, with the same span count as the layout manager so that
        // columns line up.
        recView.addItemDecoration(new GridSpacingItemDecoration(spanCount, 10, false));
        manager.scrollToPosition(lastFirstVisiblePosition);

        // The return transition from PhotoViewActivity must land on the cell the user ended on
        // there, not the one first tapped. Resetting to -1 keeps a later, unrelated transition
        // from reusing the old position.
        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                if(newSharedPos > -1) {
                    sharedElements.put("photo", manager.findViewByPosition(newSharedPos));
                    newSharedPos = -1;

                }

            }
        });

        AdView mAdView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the refresh, so each time it is set causes one
        // notifyDataSetChanged.
        if(FileManager.getInstance().fileDeleted) {
            FileManager.getInstance().fileDeleted = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Release can throw; the error is printed so that teardown goes on.
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // "newPosition" is the pager item PhotoViewActivity set in onBackPressed. Without it, the
        // grid goes back to the last saved first-visible position.
        newSharedPos = data.getIntExtra("newPosition", lastFirstVisiblePosition);
        manager.scrollToPosition(newSharedPos);
    }

    /**
     * Needed before any view holder is built, because cell size is derived from this width.
     */
    public void initScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
    }

    private class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view =LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent,false);
            return new RegularViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            RegularViewHolder vh = (RegularViewHolder) holder;

            // Names ending in jpg or png are images; anything else is treated as a video and gets
            // a duration label.
            String uri = FileManager.getInstance().getUriForPosition(pos);
            ImageLoader.getInstance().displayImage(uri, vh.img);
            if (uri.endsWith("jpg") || uri.endsWith("png")) {
                vh.iconVideo.setVisibility(View.GONE);
                vh.txtLength.setVisibility(View.GONE);
            } else {
                vh.iconVideo.setVisibility(View.VISIBLE);
                vh.txtLength.setVisibility(View.VISIBLE);
                try {
                    // Shown if the file can't be opened or its duration can't be read or parsed.
                    // In that case the exception is printed and the label keeps this value.
                    vh.txtLength.setText("00:00");
                    retriever.setDataSource(NVApplication.getContext(), Uri.parse(uri));
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                    long timeInmillisec = Long.parseLong( time );
                    // Milliseconds are cut to whole seconds and then split. For example, 3725000
                    // ms gives 3725 s: hours 1, minutes (3725 - 3600) / 60 = 2, and seconds 5, so
                    // the label reads "01:02:05". 65000 ms has no hours and reads "01:05".
                    long duration = timeInmillisec / 1000;
                    long hours = duration / 3600;
                    long minutes = (duration - hours * 3600) / 60;
                    long seconds = duration - (hours * 3600 + minutes * 60);

                    String minutesStr = minutes < 10 ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes);
                    String secondsStr = seconds < 10 ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds);

                    if (hours == 0) {
                        vh.txtLength.setText(minutesStr + ":" + secondsStr);
                    } else {
                        vh.txtLength.setText("0" + hours + ":" + minutesStr + ":" + secondsStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The tag carries the bound position so that the shared click listener opens the item
            // this holder shows now.
            vh.img.setTag(pos);
            vh.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(GalleryActivity.this, PhotoViewActivity.class);
                    intent.putExtra("pos", ((Integer)view.getTag()).intValue());
                    // The transition name "photo" matches the key the exit callback fills. Request
                    // code 100 makes onActivityReenter run on the way back.
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(GalleryActivity.this, view, "photo");
                        startActivityForResult(intent, 100, options.toBundle());
                    } else {
                        startActivity(intent);
                    }

                }
            });


        }

        @Override
        public int getItemCount() {
            // Read live from FileManager, so deletions show after notifyDataSetChanged.
            return  FileManager.getInstance().getFilesCount();
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder {
            ImageView img;
            ImageView iconVideo;
            TextView txtLength;


            RegularViewHolder(View itemView) {
                super(itemView);
                img = itemView.findViewById(R.id.img);
                iconVideo = itemView.findViewById(R.id.iconVideo);
                txtLength = itemView.findViewById(R.id.txtLength);

                // Square cells of equal width. A 1080-pixel screen with 3 columns gives 360 × 360.
                img.getLayoutParams().width = screenWidth / spanCount;
                img.getLayoutParams().height = img.getLayoutParams().width;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Captured at save time so that a recreated activity scrolls back to the same row.
        lastFirstVisiblePosition = manager.findFirstCompletelyVisibleItemPosition();
        outState.putInt(LASTPOS, lastFirstVisiblePosition);
    }

    /**
     * Empty, so the back key does nothing here; only the close button leaves.
     */
    @Override
    public void onBackPressed() {

    }
}
