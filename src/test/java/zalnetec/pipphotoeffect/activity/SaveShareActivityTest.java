/*
 * Robolectric tests for SaveShareActivity. Before each test, a 120×80 solid blue bitmap is placed
 * in MyApp.resultBitmap and the activity is launched. Launching alone is expected to save one JPEG
 * in CreationsActivity's save directory, which the share intent and the creations screen then use.
 */
package zalnetec.pipphotoeffect.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import zalnetec.pipphotoeffect.pip.photoblur.colorsplash.photoeffect.R;

@RunWith(RobolectricTestRunner.class)
public class SaveShareActivityTest {

    private Bitmap result;
    private SaveShareActivity activity;

    @Before
    public void launch() {
        result = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        result.eraseColor(Color.BLUE);
        ((MyApp) RuntimeEnvironment.getApplication()).resultBitmap = result;
        activity = Robolectric.buildActivity(SaveShareActivity.class).setup().get();
    }

    @Test
    public void showsResultAndSavesItAsJpegInCreationsFolder() {
        ImageView shown = activity.findViewById(R.id.img_result);
        // The same bitmap instance is displayed, not a copy.
        assertSame(result, ((BitmapDrawable) shown.getDrawable()).getBitmap());
        File[] saved = CreationsActivity.getSaveDirectory(activity).listFiles();
        assertEquals(1, saved.length);
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap read = BitmapFactory.decodeFile(saved[0].getPath(), o);
        // outMimeType is filled while decoding and shows the saved file is a JPEG, whatever its
        // name.
        assertEquals("image/jpeg", o.outMimeType);
        assertEquals(120, read.getWidth());
        assertEquals(80, read.getHeight());
        // JPEG is lossy, so the centre pixel is checked with a tolerance rather than for exact
        // blue.
        assertTrue(Color.blue(read.getPixel(60, 40)) > 240 && Color.red(read.getPixel(60, 40)) < 15);
    }

    @Test
    public void shareSendsSavedJpeg() {
        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        File saved = CreationsActivity.getSaveDirectory(activity).listFiles()[0];
        // The shared stream is a file Uri of the single saved picture.
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void myCreationsOpensCreationsListingTheSavedPicture() {
        activity.findViewById(R.id.btn_my_creations).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreationsActivity.class.getName(), next.getComponent().getClassName());
        // Passing the started intent gives CreationsActivity the same extras the button sent.
        CreationsActivity creations = Robolectric.buildActivity(CreationsActivity.class, next).setup().get();
        assertEquals(1, creations.viewPager.getAdapter().getCount());
    }
}
