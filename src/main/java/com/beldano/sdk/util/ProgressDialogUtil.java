/*
 * Keeps at most one loading dialog in a shared singleton: show replaces any dialog already open,
 * and close dismisses and forgets it.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The loading spinner shown while a request runs.
 */
public class ProgressDialogUtil {
    private static final ProgressDialogUtil INSTANCE = new ProgressDialogUtil();
    /**
     * The only reference to the open dialog; null when none is open.
     */
    private ProgressDialog dialog;

    public static ProgressDialogUtil getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity) {
        // Closing first keeps a second show from leaving the earlier dialog on screen with nothing
        // able to dismiss it.
        close();
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);
        dialog.show();
    }

    public void close() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
