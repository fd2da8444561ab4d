/*
 * Blocks the game with a prompt to fetch the SDK configuration again, and closes it once
 * ConfigApi.requestSdkConfig succeeds. showRegainConfig posts the work to MainLooper so that code
 * off the main thread can call it. The back key is consumed, which leaves the retry button as the
 * only way forward.
 */
package app.popup;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import app.dialog.AwDialog;
import app.dialog.NetCallback;
import aw.core.ConfigApi;

public class RegainConfigDialog {

    public static void showRegainConfig() {
        MainLooper.getInstance().post(() -> new RegainConfigDialog().showRegainDialog());
    }

    public AwDialog dialog;
    public final void showRegainDialog() {
        dismissDialog();

        final Activity activity = AwSDK.mActivity;
        dialog = new AwDialog.Builder(activity, "aw_dialog_regain_sdk_config", RegainConfigDialog.class.getName())
                .setWidthDp(320)
                .setClickListener(ResourceUtil.getId(activity, "tv_regain"), v -> onRegainClick(v))
                .build();
        dialog.show();
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
    }

    private void onRegainClick(View v) {
        checkSdkConfig();
    }

    public final void dismissDialog() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * Only onSuccess dismisses here. After a failed request this class leaves the dialog up, so
     * the user can press retry again.
     */
    public final void checkSdkConfig() {
        ConfigApi.requestSdkConfig(true, new NetCallback<SdkConfigBean>() {
            @Override
            public void onSuccess(SdkConfigBean response) {
                dismissDialog();
            }
        });
    }
}
