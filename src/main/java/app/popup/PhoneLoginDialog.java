/*
 * Phone-number login dialog with two modes, verification code and password, switched by two tab
 * buttons. The selected state of verifyLoginButton is the single record of the active mode:
 * switchTab sets it and onLoginClick reads it to choose the login call. showLoginDialog has to run
 * before any handler, because it creates the dialog and fills the view fields they use. A code
 * request starts the send button's countdown only after a successful response.
 */
package app.popup;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SendVerifyCodeUtil;
import com.beldano.sdk.util.ToastUtil;

import app.dialog.AwDialog;
import app.dialog.BaseResponse;
import app.dialog.NetCallback;
import aw.core.LoginApi;
import api.AccountApi;

public class PhoneLoginDialog {

    public AwDialog dialog;
    /**
     * Starts false, matching the masked method applied when the dialog is built.
     */
    public boolean isPwVisible;
    public EditText phoneInput, verifyInput, pwInput;
    public RelativeLayout verifyLayout, pwLayout;
    public Button verifyLoginButton, pwLoginButton;
    public ImageView pwToggleIcon;
    public SendVerifyCodeUtil sendCodeHelper;

    /**
     * Applies one tab state: the selected flag and text color for each button, and the visibility
     * of each input area. Both callers pass mirror-image arguments, so one button is selected and
     * one layout is shown.
     */
    public void switchTab(Activity activity,
                          boolean verifySelected,
                          String verifyColor,
                          boolean pwSelected,
                          String pwColor,
                          int verifyVisible,
                          int pwVisible)
    {
        verifyLoginButton.setSelected(verifySelected);
        // The color name is resolved to a resource id, then to a color value.
        verifyLoginButton.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, verifyColor)));
        pwLoginButton.setSelected(pwSelected);
        pwLoginButton.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, pwColor)));
        verifyLayout.setVisibility(verifyVisible);
        pwLayout.setVisibility(pwVisible);
    }

    public final void dismissDialog(){
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void showLoginDialog(Activity activity) {
        // Closes the dialog this instance already has open before building a new one.
        dismissDialog();
        dialog = new AwDialog.Builder(activity,
                "aw_dialog_phone_login",
                PhoneLoginDialog.class.getName())
                .setWidthDp(320)
                .setClickListener(ResourceUtil.getId(activity, "iv_back"), this::onBackClick)
                .setClickListener(ResourceUtil.getId(activity, "tv_send"), (v) -> onSendCodeClick(activity, v))
                .setClickListener(ResourceUtil.getId(activity, "tv_login"), this::onLoginClick)
                .setClickListener(ResourceUtil.getId(activity, "bt_verify_login"), (v) -> onVerifyTabClick(activity, v))
                .setClickListener(ResourceUtil.getId(activity, "bt_pd_login"), (v) -> onPwTabClick(activity, v))
                .setClickListener(ResourceUtil.getId(activity, "iv_show"), (v) -> onTogglePwClick(activity, v))
                .build();
        dialog.show();

        // View fields are filled here and used later by the click handlers.
        phoneInput = dialog.findViewById(ResourceUtil.getId(activity, "et_phone"));
        verifyInput = dialog.findViewById(ResourceUtil.getId(activity, "et_verify"));
        TextView tv_send = dialog.findViewById(ResourceUtil.getId(activity, "tv_send"));
        // The helper is bound to the send text view, which it drives after a code is sent.
        sendCodeHelper = new SendVerifyCodeUtil(tv_send);
        pwToggleIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_show"));
        pwInput = dialog.findViewById(ResourceUtil.getId(activity, "et_pw"));
        // The password starts masked.
        pwInput.setTransformationMethod(hidePwMethod);
        verifyLoginButton = dialog.findViewById(ResourceUtil.getId(activity, "bt_verify_login"));
        pwLoginButton = dialog.findViewById(ResourceUtil.getId(activity, "bt_pd_login"));
        verifyLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_verify_layout"));
        pwLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_pw_layout"));

        // 默认设置成验证码登录
        switchTab(activity, true, "aw_theme_color", false, "aw_color_5d5d5d", View.VISIBLE, View.GONE);
    }

    private void onBackClick(View v) {
        dismissDialog();
    }

    private void onSendCodeClick(Activity activity, View v) {
        sendVerifyCode(activity);
    }

    private void onLoginClick(View v) {

        String phone = phoneInput.getText().toString();
        // Without a valid phone number, neither mode proceeds.
        if (!Kits.checkPhone(phone)) {
            return;
        }

        // The code tab's selected state decides which login path runs.
        if (verifyLoginButton.isSelected()) {
            String verify = verifyInput.getText().toString();
            // An invalid code simply skips the login call here.
            if (Kits.checkVerifyCode(verify)) {
                if (ClickUtils.isFastClick()) {
                    LogTool.e("登录防爆点击");
                    return;
                }
                // Account and password are null and the code is passed, with login type
                // LOGIN_PHONE.
                LoginApi.login(null,
                        null,
                        phone,
                        verify,
                        "LOGIN_PHONE");
            }
        } else {
            String password = pwInput.getText().toString();
            if (Kits.checkPW(password)) {
                if (ClickUtils.isFastClick()) {
                    LogTool.e("登录防爆点击");
                    return;
                }
                // The password is hashed before it reaches LoginApi, so the login call receives
                // the MD5 form, not the typed text.
                password = MD5Util.md5Encode(password);
                LoginApi.login(null,
                        password,
                        phone,
                        null,
                        "LOGIN_PHONE_PWD");
            }
        }
    }

    private void onVerifyTabClick(Activity activity, View v) {
        // Tapping the tab that is already active changes nothing.
        if (verifyLoginButton.isSelected()) {
            return;
        }
        switchTab(activity, true, "aw_theme_color", false, "aw_color_5d5d5d", View.VISIBLE, View.GONE);
    }

    private void onPwTabClick(Activity activity, View v) {
        if (pwLoginButton.isSelected()) {
            return;
        }
        switchTab(activity, false, "aw_color_5d5d5d", true, "aw_theme_color", View.GONE, View.VISIBLE);
    }

    /**
     * Field initializers run at construction, so both methods exist before showLoginDialog applies
     * hidePwMethod.
     */
    public final HideReturnsTransformationMethod showPwMethod = HideReturnsTransformationMethod.getInstance(); // 显示
    public final TransformationMethod hidePwMethod = PasswordTransformationMethod.getInstance(); // 隐藏
    /**
     * Flips isPwVisible and swaps the transformation between plain and masked. It then puts the
     * caret back at the end of the text so typing continues after the last character.
     */
    private void onTogglePwClick(Activity activity, View v) {
        // 取反
        isPwVisible = !isPwVisible;
        // 设置显示隐藏密码
        pwInput.setTransformationMethod(
                isPwVisible ? showPwMethod : hidePwMethod
        );
        // 将光标设置到最后
        pwInput.setSelection(pwInput.getText().length());
        // The icon follows the new state: aw_icon_pw_show when visible, aw_icon_pw_hint when
        // masked.
        pwToggleIcon.setImageResource(ResourceUtil.getDrawableId(activity, isPwVisible ? "aw_icon_pw_show" : "aw_icon_pw_hint"));
    }

    /**
     * 发送验证码
     */
    public final void sendVerifyCode(Activity activity) {
        String phone = phoneInput.getText().toString();
        // An invalid phone number sends no request.
        if (!Kits.checkPhone(phone)) {
            return;
        }
        // Requests a code for the login purpose.
        AccountApi.sendVerifyCode(activity, phone, "login", new NetCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                super.onSuccess(response);
                // The countdown starts only on success, so a failed request leaves the send button
                // usable.
                sendCodeHelper.send();
                ToastUtil.toast(ResourceUtil.getString("aw_verify_is_send"));
            }
        });
    }

}
