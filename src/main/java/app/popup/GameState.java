package app.popup;

import android.app.Activity;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ToastUtil;

/**
 * Game and UI state flags, and leaving the game.
 */
public class GameState {

    public static volatile boolean running;
    // a login page is up
    public static volatile boolean loginShowing;
    public static volatile boolean noticeShowing;

    /**
     * Leaves the game.
     *
     * @param activity    the activity to finish, AwSDK.mActivity when null
     * @param notifyGame  tell the game first (onLogout, type FROM_GAME)
     * @param msg         toasted when not empty
     * @param killProcess end the process too
     */
    public void exitGame(Activity activity, boolean notifyGame, String msg, boolean killProcess) {
        if (!Kits.Empty.check(msg)) {
            ToastUtil.toast(msg);
        }
        if (notifyGame) {
            AwSDKNotifier.notifyUserInfo(null, Constants.LogoutType.FROM_GAME);
        }
        Activity target = activity != null ? activity : AwSDK.mActivity;
        if (!ContextUtil.isDestroy(target)) {
            target.finish();
        }
        if (killProcess) {
            System.exit(0);
        }
    }
}
