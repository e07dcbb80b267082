/*
 * Robolectric tests of the crop screen and CropperView, using a photo red on its left half and
 * blue on its right so a turn shows in which colour ends up on top. They check that rotating then
 * pressing done stores a square crop and opens the blur editor, that skip passes the same bitmap
 * to the colour editor, that each rotate click turns the shown bitmap, and that an untouched
 * cropper returns the bitmap's centre square.
 */
package zalnetec.pipphotoeffect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalnetec.pipphotoeffect.CropClasses.CropperView;
import zalnetec.pipphotoeffect.pip.photoblur.colorsplash.photoeffect.R;

@RunWith(RobolectricTestRunner.class)
public class CropPicActivityTest {

    /** Red on its left half, blue on its right. */
    private static Bitmap redBlue(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, width / 2, height, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(width / 2, 0, width, height, paint);
        return bitmap;
    }

    private CropPicActivity launch(Bitmap photo, boolean blurMode) {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        app.selectedBitmap = photo;
        app.blurMode = blurMode;
        return Robolectric.buildActivity(CropPicActivity.class).setup().get();
    }

    private static String started(CropPicActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rotateRightThenDoneOpensTheBlurEditorWithTheSquareCentre() {
        CropPicActivity activity = launch(redBlue(400, 300), true);
        // Turning the 400 by 300 photo right brings its left, red half to the top, so the square
        // crop is red near its top row and blue near its bottom row.
        activity.findViewById(R.id.btn_rotate_right).performClick();
        activity.findViewById(R.id.btn_done).performClick();

        assertEquals(BlurEditingActivity.class.getName(), started(activity));
        Bitmap crop = ((MyApp) activity.getApplication()).selectedBitmap;
        assertEquals(crop.getWidth(), crop.getHeight());
        assertEquals(Color.RED, crop.getPixel(crop.getWidth() / 2, 2));
        assertEquals(Color.BLUE, crop.getPixel(crop.getWidth() / 2, crop.getHeight() - 3));
    }

    @Test
    public void skipOpensTheColorEditorWithThePhotoAsPicked() {
        Bitmap photo = redBlue(400, 300);
        CropPicActivity activity = launch(photo, false);
        activity.findViewById(R.id.btn_skip).performClick();
        assertEquals(ColorEditingActivity.class.getName(), started(activity));
        // assertSame requires the very object put in MyApp, not a copy.
        assertSame(photo, ((MyApp) activity.getApplication()).selectedBitmap);

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    private static Bitmap shown(CropPicActivity activity) {
        return ((BitmapDrawable) ((CropperView) activity.findViewById(R.id.img)).getDrawable()).getBitmap();
    }

    @Test
    public void everyRotationClickTurnsThePhotoTheThirdThroughTheAd() {
        CropPicActivity activity = launch(redBlue(400, 300), true);
        int width = shown(activity).getWidth();
        int height = shown(activity).getHeight();
        for (int click = 1; click <= 3; click++) {
            activity.findViewById(R.id.btn_rotate_left).performClick();
            // The first shown bitmap's width and height swap after clicks 1 and 3 and return after
            // click 2.
            boolean turned = click % 2 == 1;
            assertEquals(turned ? height : width, shown(activity).getWidth());
            assertEquals(turned ? width : height, shown(activity).getHeight());
        }
        // Three turns left are one turn right: the red half comes out on top.
        Bitmap shown = shown(activity);
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, 2));
    }

    @Test
    public void anUnmovedCropIsTheCentreOfTheBitmap() {
        CropperView view = new CropperView(RuntimeEnvironment.getApplication());
        // With no bitmap set the cropper returns null.
        assertEquals(null, view.getCroppedBitmap());
        view.layout(0, 0, 300, 300);
        Bitmap photo = redBlue(400, 300);
        // The 300 by 300 crop of a 400 by 300 photo starts (400 − 300) / 2 = 50 px in, so this
        // green pixel at x = 50 must become the crop's top-left pixel.
        photo.setPixel(50, 0, Color.GREEN);
        view.setImageBitmap(photo);
        Bitmap crop = view.getCroppedBitmap();
        assertEquals(300, crop.getWidth());
        assertEquals(300, crop.getHeight());
        assertEquals(Color.GREEN, crop.getPixel(0, 0));
    }
}
