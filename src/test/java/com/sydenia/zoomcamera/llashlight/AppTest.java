/*
 * Robolectric tests that drive the app's screens through their views: the camera permission gate,
 * the camera screen, the gallery grid, the photo viewer, the editor, FileManager's list and the
 * grid spacing. The tests share the FileManager singleton and the app's pictures folder. Each one
 * writes its files with put, giving each file a set age, then calls initPhotosPaths so that list
 * positions follow those ages. Started activities, dialogs, permissions, camera parameters and
 * video durations are set up and read back through Robolectric's shadows.
 */
package com.sydenia.zoomcamera.llashlight;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydenia.zoomcamera.llashlight.utils.FileManager;
import com.sydenia.zoomcamera.llashlight.utils.GridSpacingItemDecoration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private Application app;
    private FileManager files;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // FileManager is a singleton, so its list and its fileDeleted flag carry over from earlier
        // code; each test rebuilds the list with initPhotosPaths after writing its files.
        files = FileManager.getInstance();
    }

    @After
    public void tearDown() {
        // The loader is a singleton that outlives the test's application.
        ImageLoader.getInstance().destroy();
    }

    /** A file in the app's folder, secondsAgo old; a jpg holds a 4x2 photo. */
    private File put(String name, long secondsAgo) throws IOException {
        // The same pictures folder that FileManager lists.
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        FileOutputStream out = new FileOutputStream(file);
        // Only names ending in jpg get content, a 4x2 JPEG. The .mp4 files stay empty, and the
        // tests give them their durations through ShadowMediaMetadataRetriever.
        if (name.endsWith("jpg")) {
            Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        out.close();
        // Ages are whole seconds apart, so the newest-first order is fixed; put("c.mp4", 1) sorts
        // before put("d.mp4", 2).
        file.setLastModified(System.currentTimeMillis() - secondsAgo * 1000);
        return file;
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String nextStarted(Activity activity) {
        // Each call takes the next intent off the shadow's queue of started activities, so a
        // second call sees the following start.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work the dialog button posted, so the asserts that follow
        // see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appStartSetsUpAndTracksTheForeground() {
        // The loader is already initialized before any activity is built, so application startup
        // sets it up.
        assertTrue(ImageLoader.getInstance().isInited());
        ActivityController<PhotoViewActivity> viewer = buildActivity(PhotoViewActivity.class).setup();
        assertTrue(NVApplication.isAnyActivityVisible());
        viewer.pause();
        // Pausing the only visible activity clears the flag that its resume set.
        assertFalse(NVApplication.isAnyActivityVisible());
    }

    @Test
    public void gateAsksForTheCameraAndOpensMainWhenAllowed() {
        PermissionsActivity gate = buildActivity(PermissionsActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        gate.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), nextStarted(gate));
        // The gate finishes after starting MainActivity, so Back from the camera screen doesn't
        // return to it.
        assertTrue(gate.isFinishing());
    }

    @Test
    public void gateShowsInfoWhenDeniedAndOpensSettings() {
        ActivityController<PermissionsActivity> controller = buildActivity(PermissionsActivity.class).setup();
        PermissionsActivity gate = controller.get();
        ViewGroup info = gate.findViewById(R.id.layInfo);
        assertEquals(View.GONE, info.getVisibility());
        gate.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, info.getVisibility());

        // The second child of the info layout opens the app's details page in system Settings for
        // this package.
        info.getChildAt(1).performClick();
        Intent settings = shadowOf(gate).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Granted there: the gate moves on when it comes back, without asking again.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Pause then resume stands for coming back from Settings; the gate checks the permission
        // again on resume and moves on without a new request.
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), nextStarted(gate));
    }

    @Test
    public void cameraScreenZoomsLightsShootsAndOpensGallery() {
        // The parameters are set and the camera released before MainActivity opens it; the test
        // relies on the camera MainActivity opens seeing these values.
        Camera camera = Camera.open();
        Camera.Parameters params = camera.getParameters();
        // These are the keys that isZoomSupported and getMaxZoom read.
        params.set("zoom-supported", "true");
        params.set("max-zoom", 10);
        shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(params);
        camera.release();

        MainActivity main = buildActivity(MainActivity.class).setup().get();
        SeekBar zoom = main.findViewById(R.id.seekZoom);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        assertEquals(10, zoom.getMax());
        // setProgress fires onProgressChanged, which writes zoom index 4 to the camera.
        zoom.setProgress(4);
        main.findViewById(R.id.btnFlash).performClick();
        // Reading back through a fresh Camera.open shows what the activity wrote.
        assertEquals(4, Camera.open().getParameters().getZoom());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open().getParameters().getFlashMode());
        main.findViewById(R.id.btnFlash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Camera.open().getParameters().getFlashMode());

        int count = files.getFilesCount();
        main.findViewById(R.id.btnShutter).performClick();
        // The assert right after the click relies on the picture callback having run by then; the
        // new JPEG is at position 0.
        assertEquals(count + 1, files.getFilesCount());
        assertTrue(files.getPath(0).endsWith(".jpg"));

        main.findViewById(R.id.btnGallery).performClick();
        assertEquals(GalleryActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void galleryShowsSquareCellsNewestFirstAndOpensViewer() throws Exception {
        // Ages 1 to 4 seconds give the order c.mp4, d.mp4, b.jpg, a.jpg, which positions 0 to 3
        // below check.
        File video = put("c.mp4", 1);
        File longVideo = put("d.mp4", 2);
        put("b.jpg", 3);
        put("a.jpg", 4);
        // Durations are in milliseconds: 95000 ms is 95 s, shown as "01:35"; 3725000 ms is 3725 s,
        // or 1 h 2 min 5 s, shown as "01:02:05".
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(video)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "95000");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(longVideo)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        files.initPhotosPaths();

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // False because no SHOW_AD receiver exists yet; the true result after the gallery's setup
        // shows the gallery registered one.
        assertFalse(broadcasts.sendBroadcast(new Intent(NVApplication.SHOW_AD)));
        ActivityController<GalleryActivity> controller = buildActivity(GalleryActivity.class).setup();
        GalleryActivity gallery = controller.get();
        // Runs posted work so the grid has laid out its four cells.
        shadowOf(Looper.getMainLooper()).idle();
        // The ads class listens for the viewer's request to show the interstitial.
        assertTrue(broadcasts.sendBroadcast(new Intent(NVApplication.SHOW_AD)));

        RecyclerView grid = gallery.findViewById(R.id.recView);
        assertEquals(4, grid.getChildCount());
        View first = grid.getChildAt(0);
        ViewGroup.LayoutParams cell = first.findViewById(R.id.img).getLayoutParams();
        // Width equals height, so the cells are square.
        assertEquals(cell.width, cell.height);
        assertEquals(View.VISIBLE, first.findViewById(R.id.iconVideo).getVisibility());
        assertEquals("01:35", ((TextView) first.findViewById(R.id.txtLength)).getText().toString());
        assertEquals("01:02:05", ((TextView) grid.getChildAt(1).findViewById(R.id.txtLength)).getText().toString());
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.iconVideo).getVisibility());

        // Position 2 is b.jpg; the click passes that position to the viewer as "pos".
        grid.getChildAt(2).findViewById(R.id.img).performClick();
        Intent viewer = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getIntExtra("pos", -1));

        // deleteFile drops only the list entry and sets fileDeleted. On resume the gallery sees
        // the flag, shows three cells and clears it.
        files.deleteFile(3);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(files.fileDeleted);
        assertEquals(3, grid.getChildCount());

        // Back alone doesn't close the gallery; the close button does.
        gallery.onBackPressed();
        assertFalse(gallery.isFinishing());
        gallery.findViewById(R.id.btnClose).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void viewerShowsSharesPlaysDeletesAndHandsPositionBack() throws Exception {
        File video = put("c.mp4", 1);
        File photo = put("b.jpg", 2);
        put("a.jpg", 3);
        files.initPhotosPaths();

        // pos 1 is b.jpg, the middle of three files; the title is the 1-based position over the
        // count.
        ActivityController<PhotoViewActivity> controller = buildActivity(PhotoViewActivity.class,
                new Intent(app, PhotoViewActivity.class).putExtra("pos", 1)).setup();
        PhotoViewActivity viewer = controller.get();
        assertEquals("2/3", text(viewer, R.id.txtTitle));
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        PhotoView page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof PhotoView) {
                page = (PhotoView) pager.getChildAt(i);
            }
        }
        // The image loader decodes on its own threads.
        for (int i = 0; i < 100 && !(page.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == 4); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
        // A tap on the page hides both bars.
        page.performClick();
        assertEquals(View.GONE, viewer.findViewById(R.id.layBar).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.bottomBar).getVisibility());

        viewer.findViewById(R.id.btnShare).performClick();
        // The share goes through a chooser, so the real send intent is the chooser's EXTRA_INTENT,
        // and it carries a content URI for b.jpg.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertEquals("content://com.sydenia.zoomcamera.llashlight.provider/pictures/b.jpg",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        pager.setCurrentItem(0);
        // The video page is found by a tag equal to its file path; clicking it opens a viewer for
        // video with read permission on its URI.
        pager.findViewWithTag(video.getPath()).performClick();
        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // A long press on the title opens a dialog.
        viewer.findViewById(R.id.txtTitle).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        pager.setCurrentItem(1);
        viewer.findViewById(R.id.btnDelete).performClick();
        // Delete asks first, so the file is still on disk until confirm is called.
        assertTrue(photo.exists());
        confirm();
        assertFalse(photo.exists());
        assertEquals(2, files.getFilesCount());
        // Deleting b.jpg from three files leaves two; the pager stays at position 1, now a.jpg, so
        // the title reads "2/2" and the viewer stays open.
        assertEquals("2/2", text(viewer, R.id.txtTitle));
        assertFalse(viewer.isFinishing());

        viewer.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // Back hands the current page, 1, back as "newPosition" with RESULT_OK.
        assertEquals(1, shadowOf(viewer).getResultIntent().getIntExtra("newPosition", -1));

        // The viewer closes when its last file goes.
        controller.destroy();
        // deleteFile removes position 1, a.jpg, from the list only, leaving one entry; the next
        // viewer has no "pos" extra.
        files.deleteFile(1);
        PhotoViewActivity last = buildActivity(PhotoViewActivity.class).setup().get();
        last.findViewById(R.id.btnDelete).performClick();
        confirm();
        assertEquals(0, files.getFilesCount());
        // Deleting the only remaining entry leaves zero files and closes the viewer.
        assertTrue(last.isFinishing());
    }

    @Test
    public void editRotatesAndSavesTheNewestFile() throws Exception {
        // b.jpg is newer, so it sits at position 0, and a.jpg, opened below, sits at position 1.
        put("b.jpg", 1);
        put("a.jpg", 3);
        files.initPhotosPaths();
        PhotoViewActivity viewer = buildActivity(PhotoViewActivity.class,
                new Intent(app, PhotoViewActivity.class).putExtra("pos", 1)).setup().get();
        viewer.findViewById(R.id.btnEdit).performClick();
        // The viewer starts the editor for a result, passing on the same position.
        Intent open = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(1, open.getIntExtra("pos", -1));

        EditActivity left = buildActivity(EditActivity.class, open).setup().get();
        left.onBackPressed();
        // Leaving without saving gives RESULT_CANCELED and writes no file.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
        assertEquals(2, files.getFilesCount());

        EditActivity edit = buildActivity(EditActivity.class, open).setup().get();
        // Rotate turns the 4x2 photo to 2x4; Save writes it as the newest file, so the list grows
        // to three and position 0 decodes as 2 wide and 4 high.
        edit.findViewById(R.id.btnRotate).performClick();
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());
        assertEquals(3, files.getFilesCount());
        Bitmap saved = BitmapFactory.decodeFile(files.getPath(0));
        assertEquals(2, saved.getWidth());
        assertEquals(4, saved.getHeight());

        // Given RESULT_OK, the viewer moves to position 0, the new file, so the title reads "1/3".
        // fileDeleted is then true, so the gallery refreshes on its next resume.
        shadowOf(viewer).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals("1/3", text(viewer, R.id.txtTitle));
        assertTrue(files.fileDeleted);
    }

    @Test
    public void fileListIsNewestFirstBoundedAndDropsDeletedEntries() throws Exception {
        // Ages 3, 2 and 1 give the order b.jpg, c.mp4, a.jpg.
        File oldest = put("a.jpg", 3);
        File middle = put("c.mp4", 2);
        File newest = put("b.jpg", 1);
        files.initPhotosPaths();
        assertEquals(newest.getPath(), files.getPath(0));
        assertEquals(middle.getPath(), files.getPath(1));
        assertEquals(oldest.getPath(), files.getPath(2));
        assertEquals("file://" + newest.getPath(), files.getUriForPosition(0));
        // Positions just outside the list, -1 and the count, return null instead of throwing.
        assertNull(files.getPath(-1));
        assertNull(files.getPath(3));

        // The flag is cleared first, since earlier code may have left it set.
        files.fileDeleted = false;
        files.deleteFile(1);
        assertTrue(files.fileDeleted);
        assertEquals(2, files.getFilesCount());
        // After position 1 is removed, the oldest file moves up to position 1.
        assertEquals(oldest.getPath(), files.getPath(1));
    }

    @Test
    public void gridSpacingGivesEqualGapsWithAndWithoutEdges() {
        RecyclerView grid = new RecyclerView(app);
        // Three columns and four items, laid out in a 300-pixel width, give a full first row and
        // one cell in the second.
        grid.setLayoutManager(new GridLayoutManager(app, 3));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        });
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 900);

        // left, top, right, bottom of positions 0 to 3: three columns, then the second row.
        assertEquals("0 0 8 0, 4 0 4 0, 8 0 0 0, 0 12 8 0", offsets(grid, new GridSpacingItemDecoration(3, 12, false)));
        // With edges: column 0 gets left 12 and right 4, column 1 gets 12 - 4 = 8 and 8, column 2
        // gets 4 and 12. First-row cells get top 12, every cell gets bottom 12, and position 3
        // gets top 0.
        assertEquals("12 12 4 12, 8 12 8 12, 4 12 12 12, 12 0 4 12", offsets(grid, new GridSpacingItemDecoration(3, 12, true)));
    }

    private String offsets(RecyclerView grid, GridSpacingItemDecoration decoration) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            Rect r = new Rect();
            // null is passed for the state because getItemOffsets doesn't read it.
            decoration.getItemOffsets(r, grid.getChildAt(i), grid, null);
            s.append(i > 0 ? ", " : "").append(r.left + " " + r.top + " " + r.right + " " + r.bottom);
        }
        return s.toString();
    }
}
