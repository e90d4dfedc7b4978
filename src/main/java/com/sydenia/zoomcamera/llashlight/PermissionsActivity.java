/*
 * Keeps the user here until the camera permission is granted, then starts MainActivity and
 * finishes. onResume checks the permission and asks the system at most once per instance. A denial
 * shows an info panel whose button opens this app's system settings page. Coming back from
 * settings runs onResume again, which rechecks and goes on if the permission is now granted.
 */
package com.sydenia.zoomcamera.llashlight;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.sydenia.zoomcamera.llashlight.utils.FileManager;

public class PermissionsActivity extends AppCompatActivity {
    private View layInfo;
    /**
     * Stops a loop: the system dialog pauses and resumes this activity, and without this flag
     * onResume would ask again each time.
     */
    private boolean askedForPermissions;
    /**
     * Both onResume and the permission result can reach callMainActivity; this flag keeps
     * MainActivity from starting twice.
     */
    private boolean mainActivityStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        layInfo = findViewById(R.id.layInfo);
    }

    /**
     * Opens this package's application details settings so that the permission can be granted by
     * hand.
     */
    public void btnTurnOn_Click(View v) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!askedForPermissions) {
                askedForPermissions = true;
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CAMERA,
                }, 100);
            }
        } else {
            callMainActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the request code used in onResume.
            case 100:
                boolean granted = grantResults.length > 0;
                // Every result must be granted. An empty result array, from an interrupted
                // request, counts as denied.
                for (int res : grantResults) {
                    if(res != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                if(granted) {
                    callMainActivity();
                } else {
                    // A denial shows the panel that leads to settings; no new request is made.
                    layInfo.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void callMainActivity() {
        if(!mainActivityStarted) {
            mainActivityStarted = true;
            // The path list is rebuilt here, on top of the build done at application startup.
            FileManager.getInstance().initPhotosPaths();
            startActivity(new Intent(PermissionsActivity.this, MainActivity.class));
            finish();
        }
    }
}
