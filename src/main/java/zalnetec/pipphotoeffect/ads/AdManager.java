package zalnetec.pipphotoeffect.ads;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the editors' ad network, which is not rebuilt here: no ad can load, so an action
 * passed to showAd goes straight back to the listener and the banner container stays empty.
 */
public class AdManager {

    public interface AdListener {
        void onMenuSelected(int action);
    }

    private final AdListener listener;

    /**
     * The activity is not kept.
     */
    public AdManager(Activity activity, AdListener listener) {
        this.listener = listener;
    }

    public void init() {
        // No ad to prepare.
    }

    public void loadBanner(Object banner, ViewGroup container) {
        // No banner to show: the container is left empty.
    }

    public void showAd(int action) {
        // Calls back at once, on the caller's thread, with the same action.
        listener.onMenuSelected(action);
    }
}
