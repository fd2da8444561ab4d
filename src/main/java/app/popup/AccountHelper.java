package app.popup;

import android.app.Activity;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;

/**
 * State of the account / real-name flow; opens the real-name page.
 */
public class AccountHelper {

    public static volatile boolean isSimpleLogin;
    public static volatile boolean is3510ExtensionLogin;
    // the real-name page is up
    public static volatile boolean checking;

    /**
     * Opens the real-name page for the logged-in player (may be called from any thread).
     */
    public static void showAccountPage() {
        MainLooper.getInstance().post(() -> {
            if (checking || Kits.Empty.check(MMKVUtils.getToken())) {
                return;
            }
            Activity activity = AwSDK.mActivity;
            if (ContextUtil.isDestroy(activity)) {
                return;
            }
            new CertPage().show(activity);
        });
    }
}
