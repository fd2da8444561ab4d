/*
 * Shows one maintenance popup at a time from any thread by posting to the main looper. The showing
 * flag is set when the popup is built and cleared by its dismiss listener, so calls made while it
 * is up are dropped. The dialog is kept in a static field so the close button can dismiss it.
 */
package app.popup;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import app.dialog.AwDialog;

/**
 * Server maintenance: the flag and its popup.
 */
public class MaintenanceState {

    /**
     * This flag is only declared here and is not read by this class.
     */
    public static volatile boolean maintaining;
    // the maintenance popup is up
    public static volatile boolean showing;

    /**
     * The field is static and replaced on each new popup, so the close button always dismisses the
     * most recent one.
     */
    private static AwDialog dialog;

    /**
     * Shows the maintenance message (the default text when empty).
     */
    public static void showMaintenance(String msg) {
        MainLooper.getInstance().post(() -> {
            Activity activity = AwSDK.mActivity;
            // The check runs on the main thread inside the posted task, where the flag is also
            // set.
            if (showing || ContextUtil.isDestroy(activity)) {
                return;
            }
            showing = true;
            dialog = new AwDialog.Builder(activity, "aw_dialog_hint", MaintenanceState.class.getName())
                    .setWidthDp(320)
                    .setClickListener(ResourceUtil.getId(activity, "tv_close"), v -> onCloseClick(v))
                    .build();
            dialog.show();
            // The back key is consumed, so only the close button dismisses the popup.
            dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
            dialog.setOnDismissListener(dialog -> showing = false);

            TextView tv_msg = dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
            // An empty or null message falls back to the default maintenance text.
            tv_msg.setText(Kits.Empty.check(msg) ? ResourceUtil.getString("aw_maintenance_hint") : msg);
        });
    }

    private static void onCloseClick(View v) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
