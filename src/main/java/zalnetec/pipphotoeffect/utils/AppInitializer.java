package zalnetec.pipphotoeffect.utils;

import android.app.Activity;

/**
 * Stand-in for the start-up of the ad network, which is not rebuilt here: it starts nothing.
 */
public class AppInitializer {

    /**
     * Returns at once; the activity is neither read nor kept, so calling it any number of times
     * has no effect.
     */
    public static void initialize(Activity activity) {
        // No ad network to start.
    }
}
