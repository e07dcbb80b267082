package zalnetec.pipphotoeffect.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loading, scaling, turning, blurring and capturing of the bitmaps the screens work on.
 */
public class ImageUtils {

    /**
     * Decodes an image from the app's assets, or returns null when it cannot be read.
     */
    public static Bitmap loadAssetBitmap(Context context, String path) {
        // A missing asset or a failing open or close gives null. decodeStream also returns null
        // for data it cannot decode, so callers must check the result either way.
        try {
            InputStream in = context.getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Scales by the screen width over size, keeping proportions, so an image size pixels wide
     * comes out as wide as the screen.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, Activity activity, int size) {
        // The float division keeps the fraction. On a 1080 px screen with size 720 the ratio is
        // 1.5, so a 720 x 480 image becomes 1080 x 720.
        float ratio = DisplayUtil.getScreenWidth(activity) / (float) size;
        return scale(bitmap, ratio);
    }

    /**
     * A square thumbnail a quarter of the screen width on each side, for the grids.
     */
    public static Bitmap createFrameThumbnail(Bitmap bitmap, Activity activity) {
        // Integer division, so 1080 gives 270. A non-square input is stretched to the square.
        int side = DisplayUtil.getScreenWidth(activity) / 4;
        return Bitmap.createScaledBitmap(bitmap, side, side, true);
    }

    /**
     * With fit, the photo scaled so that its longer side is the screen width; otherwise the photo
     * as it is.
     */
    public static Bitmap prepareBitmap(Bitmap bitmap, Context context, Activity activity, boolean fit) {
        if (!fit) {
            return bitmap;
        }
        // A 3000 x 2000 photo on a 1080 px screen scales by 0.36 to 1080 x 720. Photos smaller
        // than the screen are scaled up.
        int longerSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        return scale(bitmap, DisplayUtil.getScreenWidth(activity) / (float) longerSide);
    }

    /**
     * A new bitmap turned by the given degrees.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Turning by 90 or 270 degrees swaps width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The bitmap scaled by scale and then box blurred over radius pixels, along its rows and then
     * its columns.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, float scale, int radius) {
        Bitmap scaled = scale(bitmap, scale);
        int width = scaled.getWidth();
        int height = scaled.getHeight();
        // Each pass reads one buffer and writes the other. Blurring in place would feed already
        // blurred pixels back into the running sums.
        int[] pixels = new int[width * height];
        int[] rowsBlurred = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        // The first pass runs along rows: height lines of width pixels, a line every width
        // entries, pixels one apart. The second runs along columns and writes back into pixels.
        boxBlur(pixels, rowsBlurred, height, width, width, 1, radius);
        boxBlur(rowsBlurred, pixels, width, height, 1, width, radius);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * The view drawn into a bitmap of its size.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Bitmap scale(Bitmap bitmap, float ratio) {
        // createScaledBitmap throws on a zero size, so the minimum is one pixel. A 3 px side at
        // ratio 0.1 rounds to 0 and becomes 1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Sets each pixel of every line to the mean of the pixels within radius of it along the line,
     * repeating the edge pixels past the ends. A line starts every lineStep entries and its pixels
     * lie step entries apart.
     */
    private static void boxBlur(int[] in, int[] out, int lines, int length, int lineStep, int step, int radius) {
        // This is the window size: radius 5 averages 11 pixels, and radius 0 copies the line
        // unchanged.
        int count = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Fills the window for pixel 0. Clamping counts pixel 0 once for each position left of
            // the line.
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                // The unsigned shift keeps alpha in 0..255 instead of sign-extending opaque pixels
                // to negative values.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Each sum is at most 255 * count, so each truncated mean stays within 0..255 and
                // packs without spilling into the next channel.
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
                // Sliding the window drops pixel i - radius and adds i + radius + 1, which makes
                // it the window of pixel i + 1. On the last pixel both indices clamp, and the sums
                // are no longer read.
                int leaving = in[start + clamp(i - radius, length) * step];
                int entering = in[start + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        // length must be at least 1, which scale's one-pixel minimum keeps true.
        return Math.max(0, Math.min(length - 1, index));
    }
}
