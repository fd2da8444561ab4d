package aw.core;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ProgressDialogUtil;

import java.util.HashMap;
import java.util.Map;

import app.dialog.NetCallback;
import app.popup.CertPage;
import channel.ChannelConfig;
import net.ApiClient;
import report.GameSessionHelper;

/**
 * Login requests: account, phone (code or password) and visitor.
 */
public class LoginApi {

    /**
     * @param account   account name (LOGIN_USER)
     * @param password  md5 of the password (LOGIN_USER, LOGIN_PHONE_PWD)
     * @param phone     phone number (LOGIN_PHONE, LOGIN_PHONE_PWD)
     * @param code      verify code (LOGIN_PHONE)
     * @param loginType Constants.LoginType
     */
    public static void login(String account, String password, String phone, String code, String loginType) {
        // Account and phone logins always show the spinner.
        ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        request(account, password, phone, code, loginType);
    }

    /**
     * Visitor login by this device's id.
     *
     * @param showLoading true: show the loading spinner while it runs
     */
    public static void loginVisitor(String account, String password, String phone, String code, String loginType, boolean showLoading) {
        // A silent visitor login can run with no spinner.
        if (showLoading) ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        request(account, password, phone, code, loginType);
    }

    private static void request(String account, String password, String phone, String code, String loginType) {
        Map<String, Object> params = new HashMap<>();
        params.put("login_type", loginType);
        params.put("account", account);
        params.put("password", password);
        params.put("phone", phone);
        params.put("code", code);
        // The IMEI when known, else the OAID, the same rule as the event upload.
        params.put("device_id", !Kits.Empty.check(Constants.IMEI) ? Constants.IMEI : Constants.OAID);
        ApiClient.post("/login", params, LoginResultBean.class, new NetCallback<LoginResultBean>() {
            @Override
            public void onSuccess(LoginResultBean entity) {
                super.onSuccess(entity);
                // close the login pages
                GameSessionHelper.clearSession();
                LoginManager.onLoginSuccess(entity.data);
                ChannelConfig.reportChannel(loginType);
                // With login disabled in the config the certification page is skipped; otherwise
                // CertPage goes straight on for a certified player.
                if (!LoginManager.loginEnabled) {
                    FloatBallHelper.get().showFloatBall();
                    AntiAddiction.refreshAuthState();
                } else {
                    new CertPage().show(AwSDK.mActivity);
                }
            }
        });
    }
}
