/*
 * Puts a dialog's or activity's window into sticky immersive full screen, hiding the status and
 * navigation bars; a null dialog, activity or window is ignored.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * Hides the navigation bar (immersive mode).
 */
public class SystemBarUtil {

    public static void hideBottomUIMenu(Dialog dialog) {
        if (dialog != null) {
            hide(dialog.getWindow());
        }
    }

    public static void hideBottomUIMenu(Activity activity) {
        if (activity != null) {
            hide(activity.getWindow());
        }
    }

    private static void hide(Window window) {
        if (window == null) {
            return;
        }
        // The LAYOUT flags lay content out as if both bars were hidden, so it does not jump when
        // they show or hide. IMMERSIVE_STICKY lets a swipe reveal them briefly before they hide
        // again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
