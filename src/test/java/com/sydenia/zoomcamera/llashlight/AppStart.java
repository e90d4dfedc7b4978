package com.sydenia.zoomcamera.llashlight;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device does, with Robolectric as the device: NVApplication from the manifest,
 * then its launcher activity; a camera permission prompt is answered with Allow, and the activity
 * that the app then asks for is started. Prints which activity is showing.
 * Run: mvn -B -ntp test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity showing = launch(intent);
        ShadowActivity.PermissionsRequest request = shadowOf(showing).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            showing.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        Intent next = shadowOf(showing).getNextStartedActivity();
        if (next != null) {
            showing = launch(next);
        }
        System.out.println("Showing: " + showing.getClass().getSimpleName());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
