/*
 * Robolectric tests of the colour editor, started in non-blur mode through
 * BlurEditingActivityTest's helpers with the same striped photo. They check that an effect
 * recolours inside the shape, stickers and the done capture work, the arrow buttons scroll the
 * main buttons, and the splash button swaps which region is sharp along with its icon.
 */
package zalnetec.pipphotoeffect.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static zalnetec.pipphotoeffect.activity.BlurEditingActivityTest.*;

import android.app.Activity;
import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import zalnetec.pipphotoeffect.pip.photoblur.colorsplash.photoeffect.R;

@RunWith(RobolectricTestRunner.class)
public class ColorEditingActivityTest {

    @Test
    public void effectStickerDoneAndArrowsWork() {
        ColorEditingActivity a = launch(ColorEditingActivity.class, false);
        int before = px(a, X, IN);
        click(a, R.id.btn_effect);
        pick(R.id.grid_arrays, 2); // inverted colours
        assertEquals(255 - Color.red(before), Color.red(px(a, X, IN)), 2);

        click(a, R.id.btn_stickers);
        pick(R.id.grid_arrays, 0);
        assertEquals(1, stickers(a));

        click(a, R.id.btn_done); // third counted click: through the ad stand-in
        assertEquals(SaveShareActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(320, app().resultBitmap.getWidth());

        click(a, R.id.btn_right);
        // Each arrow click moves the button strip by 100 px; left from 100 returns to 0.
        assertEquals(100, a.mainButtonsScroll.getScrollX());
        click(a, R.id.btn_left);
        assertEquals(0, a.mainButtonsScroll.getScrollX());

        click(a, R.id.btn_text);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled text result leaves the one sticker added earlier.
        assertEquals(1, stickers(a));
    }

    @Test
    public void splashSwapsSharpAndBlurredAndTheIcon() {
        ColorEditingActivity a = launch(ColorEditingActivity.class, false);
        assertEquals(sharp(X, IN), px(a, X, IN));
        assertTrue(blurred(px(a, X, OUT)));

        // Splash swaps the regions: inside the shape turns blurred, outside turns sharp.
        click(a, R.id.btn_color_splash);
        assertTrue(blurred(px(a, X, IN)));
        assertEquals(sharp(X, OUT), px(a, X, OUT));
        // getCreatedFromResId tells which drawable resource the button now shows.
        assertEquals(R.drawable.splash_selected, shadowOf(a.splashButton.getDrawable()).getCreatedFromResId());

        click(a, R.id.btn_color_splash);
        assertEquals(sharp(X, IN), px(a, X, IN));
        assertTrue(blurred(px(a, X, OUT)));
        assertEquals(R.drawable.splash_deselected, shadowOf(a.splashButton.getDrawable()).getCreatedFromResId());
    }
}
