package app.popup;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import app.dialog.AwDialog;

/**
 * Blocking hint (anti-addiction messages): while it is up the game cannot go on; its only button leaves the game.
 */
public class BannerGuard {

    // popups wait while set
    public static volatile boolean isNeedWait;
    // the blocking hint is up
    public static volatile boolean guardShown;

    /**
     * Shows the blocking hint with msg (may be called from any thread).
     */
    public static void showHint(String msg) {
        // Posted to the main thread; the guardShown check there makes repeated calls while the
        // hint is up do nothing.
        MainLooper.getInstance().post(() -> {
            Activity activity = AwSDK.mActivity;
            if (guardShown || ContextUtil.isDestroy(activity)) {
                return;
            }
            guardShown = true;
            AwDialog dialog = new AwDialog.Builder(activity, "aw_dialog_hint", BannerGuard.class.getName())
                    .setWidthDp(320)
                    .setClickListener(ResourceUtil.getId(activity, "tv_close"), v -> onExitClick(v))
                    .build();
            dialog.show();
            // Back is consumed, so the exit button is the only way out.
            dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
            // Cleared on dismissal so a later hint can show again.
            dialog.setOnDismissListener(d -> guardShown = false);

            TextView tv_msg = dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
            tv_msg.setText(msg);
            TextView tv_close = dialog.findViewById(ResourceUtil.getId(activity, "tv_close"));
            tv_close.setText(ResourceUtil.getString("aw_exit_game"));
        });
    }

    private static void onExitClick(View v) {
        // A null activity makes exitGame finish AwSDK.mActivity.
        new GameState().exitGame(null, false, "", false);
    }
}
