/*
 * Robolectric tests for TextAddDialogActivity. One test follows the full path: the editor's text
 * button starts it for a result, a colour is picked and the text is rendered to a PNG in the cache
 * directory. The result intent is then handed back to the editor, which adds a sticker. The other
 * test covers refusing blank text and cancelling.
 */
package zalnetec.pipphotoeffect.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import zalnetec.pipphotoeffect.pip.photoblur.colorsplash.photoeffect.R;

@RunWith(RobolectricTestRunner.class)
public class TextAddDialogActivityTest {

    /**
     * The text is set after setup, because the EditText exists only once the layout is inflated.
     */
    private static TextAddDialogActivity launch(Intent intent, String text) {
        TextAddDialogActivity a = Robolectric.buildActivity(TextAddDialogActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.edt_text)).setText(text);
        return a;
    }

    @Test
    public void doneReturnsTextPngInPickedColourAndEditorAddsItAsSticker() {
        ((MyApp) RuntimeEnvironment.getApplication()).selectedBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        BlurEditingActivity editor = Robolectric.buildActivity(BlurEditingActivity.class).setup().get();
        editor.findViewById(R.id.btn_text).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // Request code 2 is how the editor tells this result apart from its other results.
        assertEquals(2, started.requestCode);
        assertEquals(TextAddDialogActivity.class.getName(), started.intent.getComponent().getClassName());

        TextAddDialogActivity a = launch(started.intent, "Hello World");
        GridView grid = a.findViewById(R.id.grid_colors);
        // Idling lets the grid redraw, after which only the picked swatch carries a bitmap
        // background and the others keep plain colour drawables.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grid.getChildAt(2).getBackground() instanceof BitmapDrawable);
        assertTrue(grid.getChildAt(0).getBackground() instanceof ColorDrawable);
        a.findViewById(R.id.btn_done).performClick();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        // isSave is read with a default of false, so it passes only if the activity sets it true.
        assertTrue(data.getBooleanExtra("isSave", false));
        File png = new File(data.getStringExtra("ImagePath"));
        assertEquals(a.getCacheDir(), png.getParentFile());
        Bitmap bmp = BitmapFactory.decodeFile(png.getPath());
        // The scan looks for at least one pixel exactly in the picked colour and one fully
        // transparent pixel. Both must exist, so the text is drawn in that colour over a clear
        // background.
        boolean picked = false, clear = false;
        for (int x = 0; x < bmp.getWidth(); x++) {
            for (int y = 0; y < bmp.getHeight(); y++) {
                int p = bmp.getPixel(x, y);
                picked |= p == 0xFFF44336;
                clear |= p == 0;
            }
        }
        assertTrue("text drawn in the third swatch colour", picked);
        assertTrue("background transparent", clear);

        // The editor keeps its stickers in a private field, read here by reflection. The same list
        // instance is checked after the result arrives.
        List<?> stickers = ReflectionHelpers.getField(editor, "stickers");
        int before = stickers.size();
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, data);
        assertEquals(before + 1, stickers.size());
    }

    @Test
    public void emptyTextIsRefusedAndCancelReturnsNotSaved() {
        // Whitespace-only text counts as empty: a toast is shown and the activity stays open.
        TextAddDialogActivity a = launch(new Intent(), "   ");
        a.findViewById(R.id.btn_done).performClick();
        assertEquals(a.getString(R.string.empty_text), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.btn_cancel).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // The default of true means the check fails unless the cancel result carries isSave set to
        // false.
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("isSave", true));
    }
}
