/*
 * Builds MainActivity through Robolectric's full lifecycle, draws its window's decor view into a
 * bitmap and saves that as a PNG under the working directory; with no assertions it fails only if
 * launching, drawing or writing throws.
 */
package zalnetec.pipphotoeffect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zalnetec.pipphotoeffect.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would, on Robolectric, and draws the home screen into
 * target/home-screen.png. Run it with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so it holds the whole window.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        File png = new File("target/home-screen.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument of 100 has no effect.
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Home screen drawn to " + png);
    }
}
