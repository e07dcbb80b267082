package zalnetec.pipphotoeffect.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's flag set from the promotion server's page info, kept in SharedPreferences.
 */
public class PrefsHelper {

    /**
     * Renaming the file or the key drops the stored value.
     */
    static final String PREFS_NAME = "photo_effect_prefs";
    static final String KEY_ENABLED = "enabled";

    private final SharedPreferences preferences;

    private PrefsHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Every helper reads and writes the same preferences file, so callers need not share one.
     */
    public static PrefsHelper getInstance(Context context) {
        return new PrefsHelper(context);
    }

    public void setEnabled(boolean enabled) {
        // apply changes the in-memory value at once and writes to disk in the background.
        preferences.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }
}
