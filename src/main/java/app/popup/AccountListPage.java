/*
 * Builds a dialog that lists the accounts saved in MMKVUtils, one tappable TextView per account.
 * Tapping a row hands that account's stored token to LoginManager.loginWithToken. The new-login
 * button dismisses this dialog and opens AccountLoginPage. GameState.loginShowing is set on each
 * show.
 */
package app.popup;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import java.util.List;

import app.dialog.AwDialog;
import aw.core.LoginManager;

/**
 * Saved-accounts login page: pick an account to log in with its token, or log in with another one.
 */
public class AccountListPage {

    private AwDialog dialog;

    public void show(Activity activity) {
        // Dismissing first makes a second show() on this instance replace its earlier dialog
        // rather than stack a new one on top.
        dismissDialog();
        GameState.loginShowing = true;

        dialog = new AwDialog.Builder(activity, "aw_dialog_account_list", AccountListPage.class.getName())
                .setWidthDp(320)
                .setClickListener(ResourceUtil.getId(activity, "tv_new_login"), v -> onNewLoginClick(activity, v))
                .build();
        dialog.show();
        // Returning true for the back key consumes it, so back cannot close the page; other keys
        // return false and pass through.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        // one line per saved account
        LinearLayout ll_account_list = dialog.findViewById(ResourceUtil.getId(activity, "ll_account_list"));
        List<LoginResultBean.DataBean> users = MMKVUtils.getUserInfoList();
        int padding = DensityUtil.dp2px(10);
        // When the saved list is empty, no rows are added and only the new-login button is left to
        // use.
        for (LoginResultBean.DataBean user : users) {
            TextView item = new TextView(activity);
            // Each row shows show_account, or account when show_account is null or empty.
            item.setText(Kits.Empty.check(user.show_account) ? user.account : user.show_account);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(v -> onAccountClick(activity, user, v));
            ll_account_list.addView(item);
        }
    }

    private void onAccountClick(Activity activity, LoginResultBean.DataBean user, View v) {
        // The 500 ms guard is shared by every ClickUtils caller, so a quick double tap sends only
        // one token login.
        if (ClickUtils.isFastClick()) {
            return;
        }
        LoginManager.loginWithToken(activity, user.token);
    }

    private void onNewLoginClick(Activity activity, View v) {
        dismissDialog();
        new AccountLoginPage().show(activity);
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
