// Stand-in for the image loading library, which no registry serves: the callback that receives a loaded bitmap.
package com.imageloader.core;

import android.graphics.Bitmap;

/** Receives the result of an {@link ImageLoader} request. */
public interface BitmapTarget {

    /** Called on the main thread with the decoded bitmap. */
    void onBitmapLoaded(Bitmap bitmap, ImageLoader.Source from);

    /** Called on the main thread when reading or decoding failed. */
    void onLoadFailed();
}
