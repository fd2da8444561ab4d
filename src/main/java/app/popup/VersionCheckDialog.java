/*
 * Asks the user to retry the version check or skip it. The back key is consumed, so one of the two
 * buttons must be pressed. Retry closes the prompt, shows a progress indicator and calls
 * AccountApi.checkVersion again. Cancel closes the prompt and calls NoticeDialog.markGameReady.
 */
package app.popup;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;

import api.AccountApi;
import app.dialog.AwDialog;

public class VersionCheckDialog {

    public AwDialog dialog;
    /**
     * Taken from AwSDK.mActivity at construction, and used for both the dialog and the progress
     * indicator.
     */
    public final Activity activity;

    public VersionCheckDialog() {
        activity = AwSDK.mActivity;
    }

    public void showVersionCheckDialog() {
        dismissDialog();

        dialog = new AwDialog.Builder(activity, "aw_dialog_regain_version_check", VersionCheckDialog.class.getName())
                .setWidthDp(320)
                .setClickListener(ResourceUtil.getId(activity, "tv_regain"), v -> onRegainClick(v))
                .setClickListener(ResourceUtil.getId(activity, "tv_cancel"), v -> onCancelClick(v))
                .build();
        dialog.show();
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    private void onRegainClick(View v) {
        dismissDialog();
        ProgressDialogUtil.getInstance().show(activity);
        AccountApi.checkVersion();
    }

    private void onCancelClick(View v) {
        dismissDialog();
        NoticeDialog.markGameReady();
    }

    public final void dismissDialog() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }
}
