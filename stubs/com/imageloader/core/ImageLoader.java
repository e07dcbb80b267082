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

    private final Context context;
    private final String address;

    private ImageLoader(Context context, String address) {
        this.context = context;
        this.address = address;
    }

    /** Returns a loader bound to the given context. */
    public static ImageLoader with(Context context) {
        return new ImageLoader(context, null);
    }

    /** Returns a loader for the given address. */
    public ImageLoader load(String address) {
        return new ImageLoader(context, address);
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
