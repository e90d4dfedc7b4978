package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric, the crash-reporting service, which no registry here serves. It does nothing.
 */
public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
