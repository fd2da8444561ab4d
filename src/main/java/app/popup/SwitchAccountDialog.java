/*
 * Shows a confirmation dialog for switching accounts and also hides a gesture on the logo that
 * flips LogTool.isDebug. showSwitchAccountDialog posts construction through MainLooper rather than
 * building the dialog directly. Confirming calls AccountApi.switchAccount with the switch-account
 * logout type before closing. The click counter and its time window are per instance, so each new
 * dialog starts counting from zero.
 */
package app.popup;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import api.AccountApi;
import app.dialog.AwDialog;

public class SwitchAccountDialog {
    public AwDialog dialog;
    public final Activity activity = AwSDK.mActivity;
    public int clickCount = 0;
    public long lastClickTime = 0;

    public static void showSwitchAccountDialog() {
        MainLooper.getInstance().post(() -> new SwitchAccountDialog().showDialog());
    }

    public final void showDialog() {
        dismissDialog();
        dialog = new AwDialog.Builder(activity, "aw_dialog_switch_account", SwitchAccountDialog.class.getName())
                .setWidthDp(320)
                .setClickListener(ResourceUtil.getId(activity, "tv_cancel"), view -> onCancelClick(view))
                .setClickListener(ResourceUtil.getId(activity, "tv_confirm"), view -> onConfirmClick(view))
                .setClickListener(ResourceUtil.getId(activity, "switch_iv_logo"), view -> onLogoClick(view))
                .build();
        dialog.show();

        ImageView ivLogo = dialog.findViewById(ResourceUtil.getId(activity, "switch_iv_logo"));
        // With no logo resource configured, the logo is hidden, and the debug gesture can no
        // longer be reached.
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            ivLogo.setVisibility(View.GONE);
        } else {
            ivLogo.setImageDrawable(ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES)));
        }
    }

    private void onCancelClick(View v) {
        dismissDialog();
    }

    private void onConfirmClick(View v) {
        AccountApi.switchAccount(Constants.LogoutType.SWITCH_ACCOUNT);
        dismissDialog();
    }

    // 3秒内连续点击logo 5次切换日志开关
    private void onLogoClick(View v) {
        long currentClickTime = System.currentTimeMillis();
        // The 3000 ms window is measured from the first click of a run, because lastClickTime is
        // updated only when a run restarts. Clicks at 0, 1, 2, 2.5 and 2.9 s toggle the flag. A
        // click at 3.5 s after the first one starts a new run at 1.
        if (lastClickTime == 0 || (currentClickTime - lastClickTime > 3000)) {
            clickCount = 1;
            lastClickTime = currentClickTime;
        } else {
            clickCount++;
        }
        if (clickCount == 5) {
            LogTool.isDebug = !LogTool.isDebug;
            Log.d(LogTool.TAG_PUBLIC, LogTool.isDebug ? "打开日志" : "关闭日志");
            // Both counters reset after a toggle, so the next toggle needs another five clicks.
            clickCount = 0;
            lastClickTime = 0;
        }
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
