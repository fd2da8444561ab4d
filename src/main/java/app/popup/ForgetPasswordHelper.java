package app.popup;

import android.app.Activity;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ContextUtil;

/**
 * Forgotten password: the player logs in by phone code instead.
 */
public class ForgetPasswordHelper {

    public static void showForgetPassword() {
        Activity activity = AwSDK.mActivity;
        // With a destroyed activity nothing is shown.
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        // the phone login page opens on the code tab
        new PhoneLoginDialog().showLoginDialog(activity);
    }
}
