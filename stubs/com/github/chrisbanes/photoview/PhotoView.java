package com.github.chrisbanes.photoview;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for PhotoView, a zoomable ImageView, which no registry here serves. It shows the image
 * that it is given, without zoom.
 */
public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        super(context);
    }
}
