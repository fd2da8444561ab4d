/*
 * Shows a dialog where the signed-in user enters a new account alias and sends it to the server
 * through AccountApi. On success it writes the alias into the locally stored user info, reloads
 * the float ball web view and closes the dialog. showAliasDialog must run before saveAlias,
 * because it fills et_account_alias. Each show first dismisses any dialog this instance still
 * holds.
 */
package app.popup;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import api.AccountApi;
import app.dialog.AwDialog;
import app.dialog.BaseResponse;
import app.dialog.NetCallback;

public class AccountAliasDialog {

    public AwDialog dialog;
    /**
     * Set by showAliasDialog once the dialog is shown. saveAlias reads it with no null check, so
     * showAliasDialog has to be called first.
     */
    public EditText et_account_alias;

    public void showAliasDialog() {
        final Activity activity = AwSDK.mActivity;
        // Closing the dialog held from an earlier show keeps one instance from stacking two
        // copies.
        dismissDialog();

        dialog = new AwDialog.Builder(activity, "aw_dialog_set_account_alias", AccountAliasDialog.class.getName())
                .setWidthDp(320)
                .setClickListener(ResourceUtil.getId(activity, "iv_close"), v -> onCloseClick(v))
                .setClickListener(ResourceUtil.getId(activity, "tv_alter"), v -> onAliasSaveClick(activity, v))
                .build();
        dialog.show();

        // Views are looked up only after show(). When no user info is stored, the account label
        // keeps the text from its layout.
        TextView tv_account = dialog.findViewById(ResourceUtil.getId(activity, "tv_account"));
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (null != userInfo) {
            tv_account.setText(ResourceUtil.getString("aw_current_account") + "：" + userInfo.show_account);
        }

        et_account_alias = dialog.findViewById(ResourceUtil.getId(activity, "et_account_alias"));
    }

    private void onCloseClick(View v) {
        dismissDialog();
    }

    private void onAliasSaveClick(Activity activity, View v) {
        saveAlias(activity);
    }

    public final void saveAlias(final Activity activity) {
        final String alias = et_account_alias.getText().toString();
        // If Kits.checkAccountAlias rejects the alias, no request is sent and the dialog stays
        // open for another try.
        if (Kits.checkAccountAlias(alias)) {

            AccountApi.setAccountAlias(activity, alias, new NetCallback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    super.onSuccess(response);
                    // Patching show_account in the stored user info lets the next showAliasDialog,
                    // and other readers of MMKVUtils.getUserInfo, show the new alias without
                    // another login.
                    LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
                    if (null != userInfo) {
                        userInfo.show_account = alias;
                        MMKVUtils.saveUserInfo(userInfo);
                    }
                    ToastUtil.toast(ResourceUtil.getString("aw_account_alias_set_success"));
                    FloatBallHelper.get().webViewReLoad();
                    dismissDialog();
                }
            });
        }
    }

    public final void dismissDialog() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }
}
