// Stand-in for the image loading library, which no registry serves: reads an address on a background thread and decodes it.
package com.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/** Loads a bitmap from an address and hands it to a {@link BitmapTarget}. */
public class ImageLoader {

    /** Where a bitmap came from. */
    public enum Source {
        NETWORK
    }

    private String address;

    /** Returns a new loader; the context is not needed to read an address. */
    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    /** Keeps the address to read. */
    public ImageLoader load(String address) {
        this.address = address;
        return this;
    }

    /** Reads and decodes the address in the background, then answers the target on the main thread. */
    public void into(final BitmapTarget target) {
        final String source = address;
        new Thread(new Runnable() {

            @Override
            public void run() {
                Bitmap bitmap = null;
                InputStream in = null;
                try {
                    in = new URL(source).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    bitmap = null;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                            // nothing to do
                        }
                    }
                }
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        if (result != null) {
                            target.onBitmapLoaded(result, Source.NETWORK);
                        } else {
                            target.onLoadFailed();
                        }
                    }
                });
            }
        }).start();
    }
}
