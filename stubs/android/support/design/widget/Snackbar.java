// Stand-in for the design library's Snackbar (no registry serves the design library): a plain bar at the bottom of the content view.
package android.support.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A short message bar shown at the bottom of the activity's content. */
public class Snackbar {

    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_INDEFINITE = -2;

    private final View view;
    private final int messageResId;
    private final int duration;
    private int actionResId;
    private View.OnClickListener actionListener;

    private Snackbar(View view, int messageResId, int duration) {
        this.view = view;
        this.messageResId = messageResId;
        this.duration = duration;
    }

    /** Makes a bar for the window holding the given view. */
    public static Snackbar make(View view, int resId, int duration) {
        return new Snackbar(view, resId, duration);
    }

    /** Sets the action's word and what tapping it does. */
    public Snackbar setAction(int resId, View.OnClickListener listener) {
        this.actionResId = resId;
        this.actionListener = listener;
        return this;
    }

    /** Adds the bar to the activity's content view. */
    public void show() {
        final FrameLayout content = (FrameLayout) view.getRootView().findViewById(android.R.id.content);
        final LinearLayout bar = new LinearLayout(view.getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(0xFF323232);
        bar.setGravity(Gravity.CENTER_VERTICAL);

        TextView message = new TextView(view.getContext());
        message.setText(messageResId);
        message.setTextColor(Color.WHITE);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        if (actionListener != null) {
            Button action = new Button(view.getContext());
            action.setText(actionResId);
            action.setTextColor(0xFF80CBC4);
            action.setBackgroundColor(Color.TRANSPARENT);
            action.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionListener.onClick(v);
                    content.removeView(bar);
                }
            });
            bar.addView(action, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Each show adds another bar and leaves earlier ones in place, whereas the design
        // library's Snackbar replaces the one already showing.
        content.addView(bar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        if (duration == LENGTH_SHORT) {
            bar.postDelayed(new Runnable() {

                @Override
                public void run() {
                    content.removeView(bar);
                }
            }, 1500);
        }
    }
}
