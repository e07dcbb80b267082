package zalnetec.pipphotoeffect.helper;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the home screen's ad network, which is not rebuilt here: no ad ever loads, so an
 * effect request goes straight back to the listener and the native ad container stays empty.
 */
public class AdManager {

    public interface AdListener {
        void onEffectChosen(int index);
    }

    private final AdListener listener;

    /**
     * The activity is not kept.
     */
    public AdManager(Activity activity, AdListener listener) {
        this.listener = listener;
    }

    public void requestEffect(int index) {
        // Calls back at once with the same index; nothing is shown first.
        listener.onEffectChosen(index);
    }

    public void attachNativeAd(Object nativeAd, LinearLayout container) {
        // No native ad to show: the container is left empty.
    }

    public void loadNativeAd() {
        // No ad network to load from.
    }
}
