package com.beldano.sdk.util;

import android.widget.TextView;

import app.dialog.AwDialog;

/**
 * The splash-ad countdown: shows the seconds left on tvSkip, dismisses mDialog at zero.
 */
public class SplashTimingUtil {
    public static AwDialog mDialog;
    public static TextView tvSkip;
    private static int seconds;
    private static final Runnable TICK = SplashTimingUtil::tick;

    public static void start() {
        // A second start drops the pending tick, so only one countdown runs.
        MainLooper.getInstance().removeCallbacks(TICK);
        // With 3 the skip text reads 3, 2, 1 and the dialog closes about three seconds after
        // start.
        seconds = 3;
        tick();
    }

    // Stops once mDialog was set to null
    private static void tick() {
        AwDialog dialog = mDialog;
        if (dialog == null) {
            return;
        }
        // Fields are cleared before dismiss so a tick still queued finds mDialog null and stops.
        if (seconds <= 0) {
            mDialog = null;
            tvSkip = null;
            dialog.dismiss();
            return;
        }
        if (tvSkip != null) {
            tvSkip.setText("Skip " + seconds);
        }
        seconds--;
        MainLooper.getInstance().postDelayed(TICK, 1000);
    }
}
