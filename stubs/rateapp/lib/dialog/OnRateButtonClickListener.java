// Stand-in for the rate-this-app dialog library, which no registry serves: the button click callback.
package rateapp.lib.dialog;

/** Told which button of the rate dialog was tapped. */
public interface OnRateButtonClickListener {

    /** @param which a DialogInterface.BUTTON_* constant */
    void onClickButton(int which);
}
