package app.popup;

import android.app.Activity;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ContextUtil;

/**
 * Game and UI state flags, and leaving the game.
 */
public class GameState {

    public static volatile boolean running;
    // a login page is up
    public static volatile boolean loginShowing;
    public static volatile boolean noticeShowing;

    /**
     * Leaves the game: finishes the activity (AwSDK.mActivity when null).
     */
    public void exitGame(Activity activity, boolean notifyGame, String msg, boolean killProcess) {
        // A null activity falls back to AwSDK.mActivity; a destroyed one is not finished again.
        Activity target = activity != null ? activity : AwSDK.mActivity;
        if (!ContextUtil.isDestroy(target)) {
            target.finish();
        }
    }
}
