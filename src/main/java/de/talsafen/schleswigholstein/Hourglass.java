/*
 * Wraps a progress bar found by id in an activity's layout so it can be shown and hidden from any
 * thread, since show and dismiss post their view changes through runOnUiThread. show also resets
 * progress to 0.
 */
package de.talsafen.schleswigholstein;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

public class Hourglass {
    private Activity activity;
    private ProgressBar bar;
    Handler progressBarHandler = new Handler();

    /**
     * The activity's content view must already be set, or the lookup finds no bar.
     */
    public Hourglass(Activity activity, int ressourceId) {
        this.activity = activity;
        this.bar = (ProgressBar)activity.findViewById(ressourceId);
    }

    public ProgressBar getBar() {
        return this.bar;
    }

    public void show() {
        if (this.activity == null) return;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                bar.setProgress(0);
                bar.setVisibility(View.VISIBLE);
            }
        });
    }

    public void dismiss()
    {
        // Returns early when no bar was found, so a missing progress bar does not end the
        // activity.
        if (this.bar == null || this.activity == null) return;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                bar.setVisibility(View.INVISIBLE);
            }
        });
    }

    public ProgressBar getHourglass() {
        return this.bar;
    }
}
