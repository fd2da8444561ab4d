/*
 * Shows a login dialog that back cannot close, with account and password fields and three buttons:
 * password, phone and visitor login. The field references are looked up only after show(), and the
 * click handlers read them, so show() must run before any click. Password login checks the input
 * and then sends the MD5 hash of the password through LoginApi.login.
 */
package app.popup;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import app.dialog.AwDialog;
import aw.core.LoginApi;

/**
 * Account login page: account + password, the phone login, or a visitor login.
 */
public class AccountLoginPage {

    private AwDialog dialog;
    private EditText et_account;
    private EditText et_pw;

    public void show(Activity activity) {
        GameState.loginShowing = true;

        dialog = new AwDialog.Builder(activity, "aw_dialog_account_login", AccountLoginPage.class.getName())
                .setWidthDp(320)
                .setClickListener(ResourceUtil.getId(activity, "tv_login"), v -> onLoginClick(v))
                .setClickListener(ResourceUtil.getId(activity, "tv_phone_login"), v -> onPhoneLoginClick(activity, v))
                .setClickListener(ResourceUtil.getId(activity, "tv_visitor_login"), v -> onVisitorLoginClick(v))
                .build();
        dialog.show();
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        et_account = dialog.findViewById(ResourceUtil.getId(activity, "et_account"));
        et_pw = dialog.findViewById(ResourceUtil.getId(activity, "et_pw"));
    }

    private void onLoginClick(View v) {
        // The account is trimmed but the password is not, so spaces count toward the password's
        // 6-20 character limit.
        String account = et_account.getText().toString().trim();
        if (Kits.Empty.check(account)) {
            ToastUtil.toast(ResourceUtil.getString("aw_account_empty_hint"));
            return;
        }
        String password = et_pw.getText().toString();
        // Kits.checkPW toasts its own hint on failure, so this branch only returns.
        if (!Kits.checkPW(password)) {
            return;
        }
        // The fast-click check runs after validation, so input rejected above never records a
        // click or starts the 500 ms window.
        if (ClickUtils.isFastClick()) {
            LogTool.e("login: fast click");
            return;
        }
        LoginApi.login(account, MD5Util.md5Encode(password), null, null, "LOGIN_USER");
    }

    // the phone login opens above this page; its back returns here
    private void onPhoneLoginClick(Activity activity, View v) {
        new PhoneLoginDialog().showLoginDialog(activity);
    }

    private void onVisitorLoginClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        LoginApi.loginVisitor(null, null, null, null, "LOGIN_VISITOR", true);
    }
}
