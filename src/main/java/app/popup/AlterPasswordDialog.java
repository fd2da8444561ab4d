/*
 * Shows a password-change dialog with three masked inputs, each paired with an eye icon that
 * toggles whether its text is visible, and submits the change through AccountApi. showDialog
 * builds and shows the dialog and only then looks up the inputs and icons, so those fields are
 * null until it has run. submitPassword reads the inputs without null checks. A successful
 * response saves the returned user data and closes the dialog.
 */
package app.popup;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import api.AccountApi;
import app.dialog.AwDialog;
import app.dialog.NetCallback;

public class AlterPasswordDialog {
    public AwDialog dialog;
    public EditText oldPwInput;
    public EditText newPwInput;
    public EditText againPwInput;
    public ImageView oldEyeIcon;
    public ImageView newEyeIcon;
    public ImageView againEyeIcon;

    /**
     * Shared singleton transformations that setPasswordVisible swaps between to show or mask an
     * input.
     */
    public final HideReturnsTransformationMethod showPasswordMethod = HideReturnsTransformationMethod.getInstance();
    public final TransformationMethod hidePasswordMethod = PasswordTransformationMethod.getInstance();

    /**
     * Per-input visibility flags, starting false to match the masked state set in showDialog.
     */
    public boolean oldVisible;
    public boolean newVisible;
    public boolean againVisible;
    public final Activity activity = AwSDK.mActivity;

    public void showDialog() {
        // Closes any dialog this instance already built, so calling showDialog twice does not
        // leave two copies on screen.
        dismissDialog();
        dialog = new AwDialog.Builder(activity, "aw_dialog_alter_pw", AlterPasswordDialog.class.getName())
                .setWidthDp(320)
                .setClickListener(ResourceUtil.getId(activity, "iv_close"), view -> onCloseClick(view))
                .setClickListener(ResourceUtil.getId(activity, "iv_old_show"), view -> toggleOldPassword(view))
                .setClickListener(ResourceUtil.getId(activity, "iv_new_show"), view -> toggleNewPassword(view))
                .setClickListener(ResourceUtil.getId(activity, "iv_again_show"), view -> toggleAgainPassword(view))
                .setClickListener(ResourceUtil.getId(activity, "tv_forget_pw"), view -> ForgetPasswordHelper.showForgetPassword())
                .setClickListener(ResourceUtil.getId(activity, "tv_alter"), view -> onAlterClick(view))
                .build();
        dialog.show();

        oldEyeIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_old_show"));
        newEyeIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_new_show"));
        againEyeIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_again_show"));

        oldPwInput = dialog.findViewById(ResourceUtil.getId(activity, "et_old_pw"));
        newPwInput = dialog.findViewById(ResourceUtil.getId(activity, "et_new_pw"));
        againPwInput = dialog.findViewById(ResourceUtil.getId(activity, "et_again_pw"));

        // All three inputs start masked.
        oldPwInput.setTransformationMethod(hidePasswordMethod);
        newPwInput.setTransformationMethod(hidePasswordMethod);
        againPwInput.setTransformationMethod(hidePasswordMethod);
    }

    private void onCloseClick(View v) {
        dismissDialog();
    }

    private void toggleOldPassword(View v) {
        // Flip the flag first, then apply it, so the text and icon always match the new state.
        oldVisible = !oldVisible;
        setPasswordVisible(oldPwInput, oldVisible, oldEyeIcon);
    }

    private void toggleNewPassword(View v) {
        newVisible = !newVisible;
        setPasswordVisible(newPwInput, newVisible, newEyeIcon);
    }

    private void toggleAgainPassword(View v) {
        againVisible = !againVisible;
        setPasswordVisible(againPwInput, againVisible, againEyeIcon);
    }

    private void onAlterClick(View v) {
        submitPassword();
    }

    public final void setPasswordVisible(EditText input, boolean visible, ImageView icon) {
        if (input != null) {
            // Replacing the transformation re-renders the text, and the next line moves the cursor
            // back to the end of it.
            input.setTransformationMethod(visible ? showPasswordMethod : hidePasswordMethod);
            input.setSelection(input.getText().length());
        }
        if (icon != null) {
            // The "aw_icon_pw_show" drawable marks visible text and "aw_icon_pw_hint" marks masked
            // text.
            icon.setImageResource(ResourceUtil.getDrawableId(activity, visible ? "aw_icon_pw_show" : "aw_icon_pw_hint"));
        }
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public final void submitPassword() {
        String oldPassword = oldPwInput.getText().toString();
        String newPassword = newPwInput.getText().toString();
        String againPassword = againPwInput.getText().toString();

        // If any field fails Kits.checkPW, the submit stops here without a toast from this method.
        if (!Kits.checkPW(oldPassword) || !Kits.checkPW(newPassword) || !Kits.checkPW(againPassword)) {
            return;
        }
        // The new password and its confirmation must match exactly, and equals is case-sensitive.
        if (!newPassword.equals(againPassword)) {
            ToastUtil.toast(ResourceUtil.getString("aw_pw_disagree_hint"));
            return;
        }
        // All three values go to the server, the confirmation included.
        AccountApi.alterPassword(activity, oldPassword, newPassword, againPassword, new NetCallback<LoginResultBean>() {
            @Override
            public void onSuccess(LoginResultBean bean) {
                // Runs the base callback handling before saving, so that shared behaviour still
                // applies.
                super.onSuccess(bean);
                // The response's user data replaces the stored user info, and the dialog closes
                // only after that.
                MMKVUtils.saveUserInfo(bean.data);
                ToastUtil.toast(ResourceUtil.getString("aw_alter_pw_success"));
                dismissDialog();
            }
        });
    }
}
