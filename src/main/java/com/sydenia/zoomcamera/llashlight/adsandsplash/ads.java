/*
 * Wraps one interstitial ad for a given activity. forOnCreate must run before displayInterstitial,
 * because it creates the ad that displayInterstitial reads. forOnCreate also starts the load and
 * registers a local receiver that calls displayInterstitial whenever SHOW_AD is broadcast. A
 * request that arrives before the load finishes is dropped, not queued.
 */
package com.sydenia.zoomcamera.llashlight.adsandsplash;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sydenia.zoomcamera.llashlight.NVApplication;
import com.sydenia.zoomcamera.llashlight.R;

/**
 * Interstitial ad of an activity: loaded in forOnCreate, shown by displayInterstitial and on the
 * NVApplication.SHOW_AD broadcast.
 */
public class ads {
    private final Activity activity;
    private InterstitialAd interstitialAd;

    public ads(Activity activity) {
        this.activity = activity;
    }

    public void forOnCreate() {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // LocalBroadcastManager delivers only broadcasts sent inside this app's process; once this
        // receiver is registered, sendBroadcast for SHOW_AD returns true.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                displayInterstitial();
            }
        }, new IntentFilter(NVApplication.SHOW_AD));
    }

    /**
     * Shows the interstitial only once it has loaded.
     */
    public void displayInterstitial() {
        // isLoaded is false while the ad is still loading or after a failed load; in either case
        // the call returns without showing anything.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
