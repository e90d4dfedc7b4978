/*
 * Sets up process-wide services once, at startup: crash reporting, a shared image loader with
 * default display options, the FileManager path list and mobile ads. It keeps a static reference
 * to itself for code that needs a Context but has none, such as the gallery's duration reads. It
 * registers as its own activity lifecycle listener so that any code can ask whether an activity is
 * in the foreground.
 */
package com.sydenia.zoomcamera.llashlight;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.sydenia.zoomcamera.llashlight.utils.FileManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.fabric.sdk.android.Fabric;

public class NVApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    private static NVApplication instance;

    /**
     * Action name for the local broadcasts PhotoViewActivity sends when it opens and when back is
     * pressed.
     */
    public static String SHOW_AD = "showAd";
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // Set before anything else in startup so that getContext and getInstance return this
        // object.
        instance = this;

        // Every load caches in memory and on disk and respects EXIF orientation; loading, empty
        // and failed images all show the same default drawable.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_def)
                .showImageForEmptyUri(R.drawable.ic_def)
                .showImageOnFail(R.drawable.ic_def)
                .considerExifParams(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .build();
        // Must run before any displayImage call, which is why it sits in application startup
        // rather than in an activity.
        ImageLoader.getInstance().init(config);

        FileManager.getInstance().initPhotosPaths();

        MobileAds.initialize(this, getString(R.string.app_id));
        registerActivityLifecycleCallbacks(this);
    }

    public static Context getContext() {
        return instance;
    }

    public static NVApplication getInstance() {
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Android pauses the outgoing activity before it resumes the incoming one, so after a
        // switch the flag ends true. It is false only while no activity is resumed.
        isAnyActivityVisible = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        isAnyActivityVisible = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private static boolean isAnyActivityVisible;

    public static boolean isAnyActivityVisible() {
        return isAnyActivityVisible;
    }

    public boolean isAdShowed = false;
}
