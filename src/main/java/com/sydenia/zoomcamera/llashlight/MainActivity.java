/*
 * Runs the camera screen: the back camera's preview on a SurfaceView, plus zoom, torch, shutter
 * and gallery controls. The camera field is the state they share: onResume opens it and sizes the
 * zoom bar, onPause releases it and sets it to null, and every handler checks for null first, so
 * taps while it is missing or paused do nothing. The preview is started from both onResume and
 * surfaceCreated, because either the camera or the surface may be ready first. Shots and rebuilt
 * lists go through FileManager.savePhoto, which puts the new file at position 0.
 */
package com.sydenia.zoomcamera.llashlight;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.sydenia.zoomcamera.llashlight.utils.FileManager;

import java.io.IOException;
import java.util.List;

/**
 * Camera screen: live preview of the back camera, zoom, the flashlight, a shutter that saves a
 * JPEG into FileManager's folder, and a button that opens the gallery. The camera is held only
 * while the screen is resumed.
 */
public class MainActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    private Camera camera;
    private SurfaceHolder holder;
    private SeekBar seekZoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        holder = ((SurfaceView) findViewById(R.id.preview)).getHolder();
        // Registering this activity as the callback lets surfaceCreated start the preview once the
        // surface exists.
        holder.addCallback(this);

        seekZoom = findViewById(R.id.seekZoom);
        seekZoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar's progress is used directly as the camera's zoom index, so progress 4 on
                // a bar with max 10 asks for zoom index 4.
                if (camera != null) {
                    Camera.Parameters params = camera.getParameters();
                    params.setZoom(progress);
                    camera.setParameters(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        findViewById(R.id.btnFlash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleTorch();
            }
        });

        findViewById(R.id.btnShutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture();
            }
        });

        findViewById(R.id.btnGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, GalleryActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() returns null when there is no back-facing camera and throws when the
            // camera can't be opened, so both cases are handled.
            camera = Camera.open();
        } catch (RuntimeException e) {
            // The camera is missing or held by another app.
            e.printStackTrace();
        }
        // Without a camera, no preview starts and the handlers below do nothing until the next
        // successful onResume.
        if (camera == null) {
            Toast.makeText(this, "The camera can't be opened.", Toast.LENGTH_LONG).show();
            return;
        }
        // The bar runs from no zoom to the camera's maximum and is hidden without zoom.
        Camera.Parameters params = camera.getParameters();
        if (params.isZoomSupported()) {
            seekZoom.setVisibility(View.VISIBLE);
            // The max is set before the progress because SeekBar clamps progress to its current
            // max.
            seekZoom.setMax(params.getMaxZoom());
            seekZoom.setProgress(params.getZoom());
        } else {
            seekZoom.setVisibility(View.GONE);
        }
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Releasing in onPause frees the camera for other apps. The null makes the handlers
            // and a late picture callback skip the released object.
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // A failed setPreviewDisplay is only logged; the preview then stays blank.
            e.printStackTrace();
        }
    }

    /**
     * Switches the torch on and off, where the camera offers it.
     */
    private void toggleTorch() {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        List<String> modes = params.getSupportedFlashModes();
        // getSupportedFlashModes gives null when the camera has no flash, so both this case and a
        // flash without torch mode leave the light alone.
        if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return;
        }
        // Only an exact torch mode counts as on; any other mode, such as off or auto, is switched
        // to torch.
        boolean on = Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode());
        params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(params);
    }

    /**
     * Saves the JPEG as the newest file of the list, then resumes the preview, which the picture
     * stopped.
     */
    private void takePicture() {
        if (camera == null) {
            return;
        }
        // Only the JPEG callback is passed, so data holds JPEG bytes, which savePhoto writes
        // unchanged.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                try {
                    FileManager.getInstance().savePhoto(data);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "Sorry something went wrong.", Toast.LENGTH_LONG).show();
                }
                // onPause may have released the camera between the shot and this callback; the
                // check keeps the preview from restarting on a released camera.
                if (camera != null) {
                    startPreview();
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Covers a surface created after onResume has already opened the camera; before that,
        // camera is null and onResume starts the preview itself.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }
}
