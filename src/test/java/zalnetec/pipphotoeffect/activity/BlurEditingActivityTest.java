/*
 * Robolectric tests of the blur editor, plus static helpers that ColorEditingActivityTest imports.
 * Each test puts a striped photo and the blur flag into MyApp, starts the activity and drains the
 * main looper, then drives it with clicks, picks in the newest dialog's grid and raw touches, and
 * reads the lens view's bitmap, the StickerView children and MyApp's fields.
 */
package zalnetec.pipphotoeffect.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import zalnetec.pipphotoeffect.pip.photoblur.colorsplash.photoeffect.R;
import zalnetec.pipphotoeffect.sticker.StickerView;
import zalnetec.pipphotoeffect.utils.ImageUtils;

@RunWith(RobolectricTestRunner.class)
public class BlurEditingActivityTest {
    // x = 163 is mid-stripe in the 320 px photo; y = 160 is the shape's centre, y = 10 far outside it.
    static final int X = 163, IN = 160, OUT = 10;

    static MyApp app() { return (MyApp) RuntimeEnvironment.getApplication(); }

    static <T extends Activity> T launch(Class<T> type, boolean blurMode) {
        // Vertical stripes 8 px wide, black where x / 8 is even: x 0 to 7 black, 8 to 15 white, so
        // any blurring shows as grey.
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++)
            for (int y = 0; y < 400; y++) b.setPixel(x, y, x / 8 % 2 == 0 ? Color.BLACK : Color.WHITE);
        app().selectedBitmap = b;
        app().blurMode = blurMode;
        T a = Robolectric.buildActivity(type).setup().get();
        idle();
        return a;
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void click(Activity a, int id) { a.findViewById(id).performClick(); idle(); }

    /**
     * Clicks the grid item at pos in the newest dialog, using a view freshly made by the adapter
     * and the position as the row id.
     */
    static void pick(int gridId, int pos) {
        GridView g = ShadowDialog.getLatestDialog().findViewById(gridId);
        g.performItemClick(g.getAdapter().getView(pos, null, g), pos, pos);
        idle();
    }

    static Bitmap shown(Activity a) {
        LensBlurImageView v = a.findViewById(R.id.img_lens_blur);
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    static int px(Activity a, int x, int y) { return shown(a).getPixel(x, y); }

    /**
     * The unblurred pixel the editor should show: the test photo scaled with filtering to the 320
     * px square the first test asserts.
     */
    static int sharp(int x, int y) {
        return Bitmap.createScaledBitmap(app().selectedBitmap, 320, 320, true).getPixel(x, y);
    }

    /**
     * Blurring the black and white stripes mixes them to grey, so a red strictly between 70 and
     * 185 marks a blurred pixel, while a sharp one reads near 0 or 255.
     */
    static boolean blurred(int c) { return Color.red(c) > 70 && Color.red(c) < 185; }

    /**
     * Counts only direct StickerView children of the photo container, so the lens view and other
     * children are ignored.
     */
    static int stickers(Activity a) {
        ViewGroup g = a.findViewById(R.id.rl_photo);
        int n = 0;
        for (int i = 0; i < g.getChildCount(); i++) if (g.getChildAt(i) instanceof StickerView) n++;
        return n;
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void opensSquareSharpInsideBlurredOutsideAndDragMovesShape() {
        BlurEditingActivity a = launch(BlurEditingActivity.class, true);
        assertEquals(320, a.container.getWidth());
        assertEquals(320, a.container.getHeight());
        assertEquals(320, shown(a).getWidth());
        assertEquals(sharp(X, IN), px(a, X, IN));
        assertTrue(blurred(px(a, X, OUT)));

        // Drags 150 px right from the shape's centre, and the test expects the shape to follow: x
        // = 297 is 13 px from the new centre at 310 and shows sharp, while X, now 147 px away,
        // shows blurred.
        touch(a.lensBlurView, MotionEvent.ACTION_DOWN, 160, 160);
        touch(a.lensBlurView, MotionEvent.ACTION_MOVE, 310, 160);
        touch(a.lensBlurView, MotionEvent.ACTION_UP, 310, 160);
        assertTrue(blurred(px(a, X, IN)));
        assertEquals(sharp(297, IN), px(a, 297, IN));
    }

    @Test
    public void shapeEffectAndStickerPickersApplyTheChoiceEvenThroughTheAd() {
        BlurEditingActivity a = launch(BlurEditingActivity.class, true);
        Bitmap circle = shown(a);
        click(a, R.id.btn_template);
        pick(R.id.grid_shapes, 1);
        assertEquals(1, app().shapeIndex);
        assertFalse(circle.sameAs(shown(a)));

        int before = px(a, X, IN), outside = px(a, X, OUT);
        click(a, R.id.btn_effect);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.grid_arrays);
        assertEquals(23, grid.getAdapter().getCount());
        pick(R.id.grid_arrays, 2); // inverted colours
        // Red inverts to 255 minus its old value, within 2 for rounding; the pixel outside the
        // shape must stay as it was.
        assertEquals(255 - Color.red(before), Color.red(px(a, X, IN)), 2);
        assertEquals(outside, px(a, X, OUT));

        click(a, R.id.btn_stickers); // third counted click: through the ad stand-in
        // The sticker picker's grid also uses the grid_arrays id; the newest dialog is the sticker
        // one.
        pick(R.id.grid_arrays, 0);
        assertEquals(1, stickers(a));
    }

    @Test
    public void textBecomesStickerDoneCapturesPhotoAreaAndBackCloses() throws Exception {
        BlurEditingActivity a = launch(BlurEditingActivity.class, true);
        ShadowActivity sa = shadowOf(a);
        click(a, R.id.btn_text);
        ShadowActivity.IntentForResult req = sa.getNextStartedActivityForResult();
        assertEquals(TextAddDialogActivity.class.getName(), req.intent.getComponent().getClassName());
        // The editor must ask for the text with request code 2, and a cancelled result must add no
        // sticker.
        assertEquals(2, req.requestCode);
        sa.receiveResult(req.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, stickers(a));
        File f = new File(a.getCacheDir(), "text.png");
        // A blank 50 by 20 PNG is enough; the editor only needs a decodable file at the path
        // passed as ImagePath with isSave true.
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        sa.receiveResult(req.intent, Activity.RESULT_OK,
                new Intent().putExtra("isSave", true).putExtra("ImagePath", f.getPath()));
        assertEquals(1, stickers(a));

        click(a, R.id.btn_done);
        assertEquals(SaveShareActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        assertEquals(320, app().resultBitmap.getWidth());
        assertEquals(320, app().resultBitmap.getHeight());

        click(a, R.id.btn_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void deleteHandleRemovesSticker() {
        BlurEditingActivity a = launch(BlurEditingActivity.class, true);
        click(a, R.id.btn_stickers);
        pick(R.id.grid_arrays, 0);
        View sticker = a.container.getChildAt(a.container.getChildCount() - 1);
        Bitmap b = BitmapFactory.decodeResource(a.getResources(), R.drawable.sticker_1);
        // Touches the top-left corner of the sticker's bitmap, taking it as centred in its view,
        // half the spare width and height in; the delete handle is expected there.
        touch(sticker, MotionEvent.ACTION_DOWN,
                (sticker.getWidth() - b.getWidth()) / 2f, (sticker.getHeight() - b.getHeight()) / 2f);
        assertEquals(0, stickers(a));
        assertNull(sticker.getParent());
    }

    @Test
    public void lensViewFromLayoutAttributesShowsTheImageWhereTheMaskIsOpaque() {
        LensBlurImageView v = new LensBlurImageView(app(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.image, "@drawable/ic_app").addAttribute(R.attr.mask, "@drawable/sticker_1").build());
        Bitmap image = BitmapFactory.decodeResource(app().getResources(), R.drawable.ic_app);
        assertEquals(image.getPixel(48, 48), ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(48, 48));
    }

    @Test
    public void blurMixesColoursAcrossAnEdge() {
        Bitmap b = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++)
            for (int y = 0; y < 10; y++) b.setPixel(x, y, x < 20 ? Color.RED : Color.BLUE);
        // With scale 1 and radius 5 each output averages 11 inputs along the row. At x = 20 the
        // window covers x 15 to 25, 5 red and 6 blue: red 5 × 255 / 11 = 115, blue 6 × 255 / 11 =
        // 139. The rows are identical, so the column pass changes nothing.
        Bitmap out = ImageUtils.blurBitmap(b, 1f, 5);
        int edge = out.getPixel(20, 5);
        assertTrue(Color.red(edge) > 80 && Color.red(edge) < 175);
        assertTrue(Color.blue(edge) > 80 && Color.blue(edge) < 175);
        // At x = 0 the window reaches only x = 5 and clamping repeats the red edge pixel, so it
        // stays pure red with full alpha.
        assertEquals(Color.RED, out.getPixel(0, 5));
    }
}
