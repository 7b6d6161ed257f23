/*
 * Builds a full-screen overlay in code, a spinner above a label. The caller adds view to a layout,
 * and show and hide toggle its visibility, with hide able to fade it out first.
 */
package app.helpers;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading view, a spinner over the given text, that covers the screen it is added to. It is
 * shown when made.
 */
public class LoadingDialog {

    public View view;

    public LoadingDialog(Activity activity, String text) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.argb(230, 255, 255, 255));
        // Being clickable, the overlay takes touches, so views under it cannot be tapped while
        // loading.
        layout.setClickable(true);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(new ProgressBar(activity));
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(Color.DKGRAY);
        layout.addView(label);
        view = layout;
    }

    public void show() {
        // Cancels a fade still running from hide(true), whose end action would otherwise hide the
        // view again, and resets the alpha that the fade lowered.
        view.animate().cancel();
        view.setAlpha(1f);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the loading view, fading it out first when animate is true.
     */
    public void hide(boolean animate) {
        if (!animate) {
            view.setVisibility(View.GONE);
            return;
        }
        // A 300 ms fade, after which the view is GONE with alpha left at 0 until show resets it.
        view.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        });
    }
}
