/*
 * Real-name certification runs after login. show first closes the login state, then lets a player
 * whose stored record is marked certified go straight on. Anyone else gets the certification
 * dialog. While the dialog is up, AccountHelper.checking is true, and both of its buttons clear
 * it. Submitting posts the name and ID through AccountApi.certification. Closing logs an exit
 * event, offers the retain gift and continues under the limits via goOn.
 */
package app.popup;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.QueryUserInfoBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import api.AccountApi;
import app.dialog.AwDialog;
import app.dialog.NetCallback;
import aw.core.AntiAddiction;
import report.GameSessionHelper;

/**
 * Real-name certification page, shown after login: a certified player goes straight on.
 */
public class CertPage {

    /**
     * The dialog is held so a repeated show or either button can dismiss the one this instance
     * built.
     */
    private AwDialog dialog;
    private EditText et_real_name;
    private EditText et_id_number;

    public void show(Activity activity) {
        // a login has completed: the login pages close
        if (GameState.loginShowing) {
            // The flag is cleared first, so the session is cleared once per completed login even
            // if show runs again.
            GameState.loginShowing = false;
            GameSessionHelper.clearSession();
        }
        LoginResultBean.DataBean user = MMKVUtils.getUserInfo();
        // is_cert is compared as the string "1". A null user or any other value opens the dialog.
        if (user != null && "1".equals(user.is_cert)) {
            goOn();
            return;
        }
        showCertDialog(activity);
    }

    private void showCertDialog(Activity activity) {
        // Any dialog this instance built earlier is closed before a new one replaces the field.
        dismissDialog();
        // The flag is set before the dialog shows, so AccountHelper.showAccountPage skips while
        // the page is up.
        AccountHelper.checking = true;
        MMKVUtils.saveEventData("app_realname_open");

        dialog = new AwDialog.Builder(activity, "aw_dialog_cert", CertPage.class.getName())
                .setWidthDp(320)
                .setClickListener(ResourceUtil.getId(activity, "iv_close"), v -> onCloseClick(v))
                .setClickListener(ResourceUtil.getId(activity, "tv_cert"), v -> onCertClick(activity, v))
                .build();
        dialog.show();
        // The back key is consumed, so the page closes only through its two buttons.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        et_real_name = dialog.findViewById(ResourceUtil.getId(activity, "et_real_name"));
        et_id_number = dialog.findViewById(ResourceUtil.getId(activity, "et_id_number"));
    }

    private void onCertClick(Activity activity, View v) {
        String name = et_real_name.getText().toString().trim();
        String idNumber = et_id_number.getText().toString().trim();
        // Both fields are trimmed first, so input made only of spaces counts as empty and no
        // request is sent.
        if (Kits.Empty.check(name) || Kits.Empty.check(idNumber)) {
            ToastUtil.toast(ResourceUtil.getString("aw_cert_empty_hint"));
            return;
        }
        AccountApi.certification(activity, name, idNumber, new NetCallback<QueryUserInfoBean>() {
            @Override
            public void onSuccess(QueryUserInfoBean entity) {
                super.onSuccess(entity);
                // Auth data is saved only when the reply has data, but the dialog closes on any
                // successful reply.
                if (entity != null && entity.data != null) {
                    QueryUserInfoBean.DataBean data = entity.data;
                    // saves the user as certified, then refreshAuthState
                    AntiAddiction.saveAuthInfo(data.is_adult, data.sex, data.age, data.birth_date, data.left_play_time, data.msg);
                }
                dismissDialog();
                AccountHelper.checking = false;
                FloatBallHelper.get().showFloatBall();
            }
        });
    }

    // leaving without certifying: the retain gift, and the game goes on under the limits
    private void onCloseClick(View v) {
        MMKVUtils.saveEventData("app_realname_exit");
        dismissDialog();
        AccountHelper.checking = false;
        RetainGiftDialog.showRetainGift();
        // Unlike a successful submit, closing runs goOn, which both shows the float ball and
        // refreshes the auth state.
        goOn();
    }

    private void goOn() {
        FloatBallHelper.get().showFloatBall();
        AntiAddiction.refreshAuthState();
    }

    private void dismissDialog() {
        // The field is null when show took the certified path, since no dialog was built.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
