// Stand-in for the rate-this-app dialog library, which no registry serves: counts launches and asks for a rating when due.
package rateapp.lib.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/** Shows a "rate this app" dialog once enough days and launches have passed. */
public class RateDialog {

    private static final String PREFS_NAME = "rate_dialog";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_REMIND_DATE = "remind_date";
    private static final String KEY_OPT_OUT = "opt_out";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static RateDialog instance;

    private Context context;
    private int installDays = 10;
    private int launchTimes = 10;
    private int remindInterval = 1;
    private boolean showLaterButton = true;
    private OnRateButtonClickListener listener = null;

    private RateDialog(Context context) {
        this.context = context;
    }

    /** Returns the shared instance, now holding this application context. */
    public static RateDialog with(Context context) {
        if (instance == null) {
            instance = new RateDialog(context.getApplicationContext());
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Sets the days to wait after install. */
    public RateDialog setInstallDays(int installDays) {
        this.installDays = installDays;
        return this;
    }

    /** Sets the launches needed before showing. */
    public RateDialog setLaunchTimes(int launchTimes) {
        this.launchTimes = launchTimes;
        return this;
    }

    /** Sets the days to wait after "later" was tapped. */
    public RateDialog setRemindInterval(int remindInterval) {
        this.remindInterval = remindInterval;
        return this;
    }

    /** Sets whether the "Remind me later" button is shown. */
    public RateDialog setShowLaterButton(boolean showLaterButton) {
        this.showLaterButton = showLaterButton;
        return this;
    }

    /** Sets the listener told about button taps. */
    public RateDialog setOnClickButtonListener(OnRateButtonClickListener listener) {
        this.listener = listener;
        return this;
    }

    /** Records the install date (first time only) and counts one launch. */
    public void monitor() {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    /** Shows the dialog when all conditions are met; returns true when it showed it. */
    public static boolean showRateDialogIfMeetsConditions(Activity activity) {
        final RateDialog dialog = with(activity);
        final SharedPreferences prefs = prefs(dialog.context);
        if (prefs.getBoolean(KEY_OPT_OUT, false)) {
            return false;
        }
        if (prefs.getInt(KEY_LAUNCH_TIMES, 0) < dialog.launchTimes) {
            return false;
        }
        long now = System.currentTimeMillis();
        long installDate = prefs.getLong(KEY_INSTALL_DATE, now);
        if ((now - installDate) / DAY_MILLIS < dialog.installDays) {
            return false;
        }
        if (prefs.contains(KEY_REMIND_DATE)) {
            long remindDate = prefs.getLong(KEY_REMIND_DATE, now);
            if ((now - remindDate) / DAY_MILLIS < dialog.remindInterval) {
                return false;
            }
        }

        DialogInterface.OnClickListener clicks = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface d, int which) {
                SharedPreferences.Editor editor = prefs.edit();
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    editor.putLong(KEY_REMIND_DATE, System.currentTimeMillis());
                } else {
                    editor.putBoolean(KEY_OPT_OUT, true);
                }
                editor.apply();
                if (dialog.listener != null) {
                    dialog.listener.onClickButton(which);
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, would you mind taking a moment to rate it?")
                .setPositiveButton("Rate it now", clicks)
                .setNegativeButton("No, thanks", clicks);
        if (dialog.showLaterButton) {
            builder.setNeutralButton("Remind me later", clicks);
        }
        builder.show();
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
