/*
 * Robolectric tests of the saved-pictures viewer. Each test writes small JPEGs into the activity's
 * save directory with chosen modification times, launches it, and checks the pager: files ordered
 * newest first with folders skipped, share sending the current page's file, delete asking first
 * then reloading or closing when nothing is left, up closing, and a two-finger spread zooming the
 * picture.
 */
package zalnetec.pipphotoeffect.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import zalnetec.pipphotoeffect.pip.photoblur.colorsplash.photoeffect.R;

@RunWith(RobolectricTestRunner.class)
public class CreationsActivityTest {

    private static File save(String name, long modified) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        File f = new File(CreationsActivity.getSaveDirectory(c), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The tests expect the pager to order by this time, so each file gets it set explicitly
        // rather than by write order.
        f.setLastModified(modified);
        return f;
    }

    private static CreationsActivity launch() {
        return Robolectric.buildActivity(CreationsActivity.class).setup().get();
    }

    /**
     * Opens the share menu item, unwraps the chooser's inner ACTION_SEND intent and returns its
     * stream URI.
     */
    private static Uri shareCurrent(CreationsActivity a) {
        shadowOf(a).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private static void confirmDelete(CreationsActivity a) {
        // Calls onOptionsItemSelected directly, then presses the confirmation dialog's positive
        // button and drains the looper.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_del));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagerListsNewestFirstSkipsFoldersAndShareSendsCurrentPicture() throws Exception {
        // Name order a, b, c differs from time order b, c, a, so the expected order proves sorting
        // by time.
        File old = save("a.jpg", 1_000_000L), newest = save("b.jpg", 3_000_000L), mid = save("c.jpg", 2_000_000L);
        File dir = new File(old.getParentFile(), "sub");
        dir.mkdir();
        // A folder newer than every file must not appear, so the count stays 3.
        dir.setLastModified(4_000_000L);
        CreationsActivity a = launch();
        assertEquals(3, a.viewPager.getAdapter().getCount());
        File[] expected = {newest, mid, old};
        for (int i = 0; i < 3; i++) {
            a.viewPager.setCurrentItem(i);
            assertEquals(Uri.fromFile(expected[i]), shareCurrent(a));
        }
    }

    @Test
    public void deleteAsksThenDeletesCurrentAndReloadsPager() throws Exception {
        File older = save("a.jpg", 1_000_000L), newer = save("b.jpg", 2_000_000L);
        CreationsActivity a = launch();
        // Newest first puts the older file a.jpg at position 1, so it is the one deleted.
        a.viewPager.setCurrentItem(1);
        confirmDelete(a);
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(1, a.viewPager.getAdapter().getCount());
        assertEquals(Uri.fromFile(newer), shareCurrent(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void deletingLastPictureClosesWithToast() throws Exception {
        File only = save("a.jpg", 1_000_000L);
        CreationsActivity a = launch();
        confirmDelete(a);
        assertFalse(only.exists());
        assertTrue(a.isFinishing());
        assertEquals("Image is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upCloses() throws Exception {
        save("a.jpg", 1_000_000L);
        CreationsActivity a = launch();
        // The home item must be reported as handled and close the screen.
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(a.isFinishing());
    }

    @Test
    public void pinchZoomsPicture() throws Exception {
        save("a.jpg", 1_000_000L);
        ZoomImageView img = (ZoomImageView) launch().viewPager.getChildAt(0);
        // Horizontal scale of the image matrix; the later check requires it positive before the
        // pinch.
        float before = scale(img);
        img.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 100));
        // Second finger down, its pointer index 1 shifted into the action.
        img.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 150));
        // Fingers spread from about 71 px apart, between 100,100 and 150,150, to about 198 px,
        // between 60,60 and 200,200, a ratio near 2.8; the test asks only for more than 1.5.
        img.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 60, 60, 200, 200));
        assertTrue(before > 0 && scale(img) > before * 1.5f);
    }

    private static float scale(ZoomImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    /**
     * Builds a multi-pointer event from x, y pairs, giving the pointers ids 0 to n − 1, zero times
     * and precisions of 1.
     */
    private static MotionEvent ev(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
