/*
 * Reads the pixel width of the activity's default display; ImageUtils sizes its scaled bitmaps and
 * grid thumbnails from this value.
 */
package zalnetec.pipphotoeffect.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayUtil {

    /**
     * The screen's width in pixels.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
