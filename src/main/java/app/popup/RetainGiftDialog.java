/*
 * Offers a gift code and a gift image, both read from Constants, in a dialog posted to the main
 * thread through MainLooper. The receive button only closes the dialog. The switch button records
 * an event, closes the dialog and logs the user out with the SCREEN_TIME logout type.
 */
package app.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aw.bumptech.glide.Glide;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import app.dialog.AwDialog;
import aw.core.LoginManager;

public class RetainGiftDialog {

    /**
     * Taken from AwSDK.mActivity when the instance is created. showRetainGift creates it inside
     * the posted task, so the value is read on the main thread just before showing.
     */
    public final Activity activity;
    public AwDialog dialog;

    public RetainGiftDialog() {
        activity = AwSDK.mActivity;
    }

    public static void showRetainGift() {
        MainLooper.getInstance().post(() -> new RetainGiftDialog().showGiftDialog());
    }

    public final void showGiftDialog() {
        dismissDialog();

        dialog = new AwDialog.Builder(activity, "aw_dialog_retain_gift", RetainGiftDialog.class.getName())
                .setWidthDp(320)
                .setClickListener(ResourceUtil.getId(activity, "tv_receive_gift"), v -> onGiftClose(v))
                .setClickListener(ResourceUtil.getId(activity, "tv_switch_account"), v -> onSwitchAccountClick(v))
                .build();
        dialog.show();

        TextView tv_gift_code = dialog.findViewById(ResourceUtil.getId(activity, "tv_gift_code"));
        // The code and image URL are used as they are, with no empty check.
        tv_gift_code.setText(Constants.GIFT_CODE);
        ImageView iv_gift_code = dialog.findViewById(ResourceUtil.getId(activity, "iv_gift_code"));
        Glide.with(activity).load(Constants.GIFT_IMG_URL).into(iv_gift_code);
    }

    private void onGiftClose(View v) {
        dismissDialog();
    }

    private void onSwitchAccountClick(View v) {
        // The event is saved and the dialog is dismissed before performLogout runs.
        MMKVUtils.saveEventData("app_realname_switch");
        dismissDialog();
        LoginManager.performLogout(Constants.LogoutType.SCREEN_TIME);
    }

    public final void dismissDialog() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }
}
