package zalnetec.pipphotoeffect.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * The 23 colour effects of the editors, in the order of their thumbnails, and the drawing of a
 * bitmap through one of them.
 */
public class ColorFilterFactory {

    /**
     * A new bitmap of the same size, drawn through the filter.
     */
    public static Bitmap applyFilter(Bitmap bitmap, ColorMatrixColorFilter filter) {
        // The result is always ARGB_8888, whatever the source's config, so alpha is kept. The
        // source bitmap is only read.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /** Grey. */
    public static ColorMatrixColorFilter effect1() {
        // Saturation 0 replaces each channel with the same weighted sum, leaving only greys.
        return saturation(0f);
    }

    /** Sepia. */
    public static ColorMatrixColorFilter effect2() {
        return filter(0.393f, 0.769f, 0.189f, 0, 0.349f, 0.686f, 0.168f, 0, 0.272f, 0.534f, 0.131f, 0);
    }

    /** Inverted. */
    public static ColorMatrixColorFilter effect3() {
        // Each channel becomes 255 minus itself: 0 maps to 255 and 200 to 55.
        return filter(-1, 0, 0, 255, 0, -1, 0, 255, 0, 0, -1, 255);
    }

    /** Warmer. */
    public static ColorMatrixColorFilter effect4() {
        return scales(1.2f, 1.05f, 0.8f, 0);
    }

    /** Cooler. */
    public static ColorMatrixColorFilter effect5() {
        return scales(0.8f, 1.0f, 1.2f, 0);
    }

    /** Brighter. */
    public static ColorMatrixColorFilter effect6() {
        // The offset is in 0-255 channel units, added after the weights. Results are clamped, so
        // 230 + 40 gives 255.
        return scales(1, 1, 1, 40);
    }

    /** Darker. */
    public static ColorMatrixColorFilter effect7() {
        return scales(0.65f, 0.65f, 0.65f, 0);
    }

    /** Higher contrast. */
    public static ColorMatrixColorFilter effect8() {
        // Contrast about mid-grey: 128 * 1.5 - 64 = 128 stays put, 200 becomes 236 and 50 becomes
        // 11.
        return scales(1.5f, 1.5f, 1.5f, -64);
    }

    /** Lower contrast. */
    public static ColorMatrixColorFilter effect9() {
        // Mid-grey stays near the middle (128 * 0.6 + 51 = 127.8), black rises to 51 and white
        // falls to 204.
        return scales(0.6f, 0.6f, 0.6f, 51);
    }

    /** Vivid. */
    public static ColorMatrixColorFilter effect10() {
        return saturation(2f);
    }

    /** Muted. */
    public static ColorMatrixColorFilter effect11() {
        return saturation(0.4f);
    }

    /** Red channel alone. */
    public static ColorMatrixColorFilter effect12() {
        return scales(1, 0, 0, 0);
    }

    /** Green tint. */
    public static ColorMatrixColorFilter effect13() {
        return filter(1, 0, 0, 0, 0, 1, 0, 50, 0, 0, 1, 0);
    }

    /** Blue tint. */
    public static ColorMatrixColorFilter effect14() {
        return filter(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 60);
    }

    /** Purple tint. */
    public static ColorMatrixColorFilter effect15() {
        return filter(1, 0, 0, 45, 0, 1, 0, 0, 0, 0, 1, 45);
    }

    /** Red and blue swapped. */
    public static ColorMatrixColorFilter effect16() {
        return filter(0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0);
    }

    /** Channels turned round: red from green, green from blue, blue from red. */
    public static ColorMatrixColorFilter effect17() {
        return filter(0, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0);
    }

    /** Hard black and white. */
    public static ColorMatrixColorFilter effect18() {
        // All three rows are the same, so the output is grey. The weights sum to 2 and the offset
        // is -128, so a grey of 64 becomes 0 and 192 clamps to 255.
        return filter(0.6f, 1.2f, 0.2f, -128, 0.6f, 1.2f, 0.2f, -128, 0.6f, 1.2f, 0.2f, -128);
    }

    /** Vintage: faded sepia. */
    public static ColorMatrixColorFilter effect19() {
        return filter(0.3f, 0.6f, 0.15f, 40, 0.27f, 0.53f, 0.13f, 30, 0.21f, 0.41f, 0.1f, 20);
    }

    /** Night: greys in green. */
    public static ColorMatrixColorFilter effect20() {
        return filter(0, 0, 0, 0, 0.3f, 0.6f, 0.1f, 20, 0, 0, 0, 0);
    }

    /** Golden. */
    public static ColorMatrixColorFilter effect21() {
        return filter(1, 0, 0, 40, 0, 1, 0, 25, 0, 0, 0.7f, 0);
    }

    /** Faded. */
    public static ColorMatrixColorFilter effect22() {
        return filter(0.7f, 0.1f, 0.1f, 50, 0.1f, 0.7f, 0.1f, 50, 0.1f, 0.1f, 0.7f, 50);
    }

    /** Cyanotype: greys in blue. */
    public static ColorMatrixColorFilter effect23() {
        return filter(0.1f, 0.2f, 0.05f, 0, 0.2f, 0.4f, 0.1f, 20, 0.3f, 0.6f, 0.15f, 60);
    }

    private static ColorMatrixColorFilter saturation(float value) {
        ColorMatrix matrix = new ColorMatrix();
        // A value of 1 leaves colours unchanged, and values above 1 increase saturation.
        matrix.setSaturation(value);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Each channel only scales itself, and all three get the same offset.
     */
    private static ColorMatrixColorFilter scales(float red, float green, float blue, float offset) {
        return filter(red, 0, 0, offset, 0, green, 0, offset, 0, 0, blue, offset);
    }

    /**
     * A filter from three rows of red, green and blue weights and an offset; alpha is kept.
     */
    private static ColorMatrixColorFilter filter(float... rows) {
        // ColorMatrix is 4x5 row-major: per output channel, R, G, B, A weights, then an offset.
        // The alpha column is 0, so alpha never feeds colour. The last row passes alpha through.
        // rows needs at least 12 values.
        return new ColorMatrixColorFilter(new float[]{
                rows[0], rows[1], rows[2], 0, rows[3],
                rows[4], rows[5], rows[6], 0, rows[7],
                rows[8], rows[9], rows[10], 0, rows[11],
                0, 0, 0, 1, 0});
    }
}
