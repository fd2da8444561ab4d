/*
 * Holds two flows. The static side is onBannerClosed, which calls AccountApi.showNextPopup only
 * once every non-null rank banner has isShow set. The instance side is a phone-binding dialog.
 * Send validates the number and asks AccountApi.sendVerifyCode. Bind validates phone and code and
 * calls AccountApi.bindPhone; on success it updates the saved user, reloads the float ball web
 * view and closes.
 */
package app.popup;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.RankingBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SendVerifyCodeUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.List;

import api.AccountApi;
import app.dialog.AwDialog;
import app.dialog.BaseResponse;
import app.dialog.NetCallback;

/**
 * The end of a rank banner (static side) and the phone-binding page (instance side).
 */
public class BannerCloseHandler {

    private AwDialog dialog;
    private EditText et_phone;
    private EditText et_verify;
    private SendVerifyCodeUtil sendCodeHelper;

    /**
     * A rank banner was dismissed. Its close button and the web dialog go on to the next banner;
     * once every banner has been shown, the popup chain goes on.
     */
    public static void onBannerClosed() {
        List<RankingBean.DataBean> banners = RankBannerDialog.rankingBanners;
        // A null or empty banner list returns without moving the popup chain on.
        if (Kits.Empty.check(banners)) {
            return;
        }
        for (RankingBean.DataBean banner : banners) {
            // Null entries are skipped, and any entry still unshown stops here. For example, flags
            // [true, false] return, while [true, null, true] reach showNextPopup.
            if (banner != null && !banner.isShow) {
                return;
            }
        }
        AccountApi.showNextPopup();
    }

    /**
     * Phone-binding page: phone, code (sent by the backend), bind.
     */
    public void show() {
        final Activity activity = AwSDK.mActivity;
        // Dismissing the previous dialog keeps a single binding page per instance when show() is
        // called again.
        dismissDialog();

        dialog = new AwDialog.Builder(activity, "aw_dialog_bind_phone", BannerCloseHandler.class.getName())
                .setWidthDp(320)
                .setClickListener(ResourceUtil.getId(activity, "iv_close"), v -> onCloseClick(v))
                .setClickListener(ResourceUtil.getId(activity, "tv_send"), v -> onSendCodeClick(activity, v))
                .setClickListener(ResourceUtil.getId(activity, "tv_bind"), v -> onBindClick(activity, v))
                .build();
        dialog.show();

        et_phone = dialog.findViewById(ResourceUtil.getId(activity, "et_phone"));
        et_verify = dialog.findViewById(ResourceUtil.getId(activity, "et_verify"));
        TextView tv_send = dialog.findViewById(ResourceUtil.getId(activity, "tv_send"));
        sendCodeHelper = new SendVerifyCodeUtil(tv_send);
    }

    private void onCloseClick(View v) {
        dismissDialog();
    }

    private void onSendCodeClick(Activity activity, View v) {
        String phone = et_phone.getText().toString();
        if (!Kits.checkPhone(phone)) {
            return;
        }
        AccountApi.sendVerifyCode(activity, phone, "bind", new NetCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                super.onSuccess(response);
                // sendCodeHelper on tv_send is triggered only after the backend accepts the
                // request; a failed request leaves it untouched.
                sendCodeHelper.send();
                ToastUtil.toast(ResourceUtil.getString("aw_verify_is_send"));
            }
        });
    }

    private void onBindClick(Activity activity, View v) {
        String phone = et_phone.getText().toString();
        if (!Kits.checkPhone(phone)) {
            return;
        }
        String code = et_verify.getText().toString();
        if (!Kits.checkVerifyCode(code)) {
            return;
        }
        AccountApi.bindPhone(activity, phone, code, new NetCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                super.onSuccess(response);
                LoginResultBean.DataBean user = MMKVUtils.getUserInfo();
                // With no saved user, the local record is skipped, but the toast, the web view
                // reload and the dismiss still happen.
                if (user != null) {
                    user.is_bind_mobile = 1;
                    // checkPhone guarantees 11 digits, so the regex keeps the first three and last
                    // four digits: 13812345678 is saved as 138****5678.
                    user.mobile = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                    MMKVUtils.saveUserInfo(user);
                }
                ToastUtil.toast(ResourceUtil.getString("aw_bind_phone_success"));
                FloatBallHelper.get().webViewReLoad();
                dismissDialog();
            }
        });
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
