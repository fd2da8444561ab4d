package com.beldano.sdk.floatball.floatballview;

import android.view.View;
import android.view.ViewGroup;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.PushNoticeData;
import com.beldano.sdk.util.MainLooper;

/**
 * Shows or hides the rolling notice bar at the top of the game's layout.
 */
public class RollMessageManager {
    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final RollMessageManager instance = new RollMessageManager();

    /**
     * Only the main thread touches these, since every change is posted to MainLooper.
     */
    private RollMsgView rollView;
    private PushNoticeData current;

    public static RollMessageManager getInstance() {
        return instance;
    }

    /**
     * Shows the first notice not closed (hides the bar if there is none); refresh = also replace the notice
     * of a bar already showing.
     */
    public void show(boolean refresh) {
        // Views may only be changed on the main thread, and show may be called from a socket
        // thread.
        MainLooper.getInstance().post(() -> {
            PushNoticeData notice = firstOpenNotice();
            // No open notice left, so the bar goes away.
            if (notice == null) {
                removeBar();
                return;
            }
            // First notice: build the bar and add it to the game's layout, full width on top.
            if (rollView == null) {
                // Set by AwSDK.init; show must not run before it.
                ViewGroup parent = AwSDK.parentLayout;
                rollView = new RollMsgView(parent.getContext());
                rollView.setOnClickListener(v -> onRollClick(v));
                parent.addView(rollView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                RollMsgView.isShowing = true;
            } else if (!refresh) {
                return;
            }
            current = notice;
            rollView.setText(notice.content);
        });
    }

    public void hide() {
        MainLooper.getInstance().post(this::removeBar);
    }

    // a tap closes the notice shown; the next one not closed follows
    private void onRollClick(View v) {
        // Marks the shared notice closed, so firstOpenNotice skips it from now on.
        if (current != null) {
            current.is_close = 1;
        }
        // refresh so the bar moves on to the next open notice, or is removed when none is left.
        show(true);
    }

    private PushNoticeData firstOpenNotice() {
        // The first open notice in the pushed order wins.
        for (PushNoticeData data : RollMsgView.notices) {
            if (data.is_close == 0) {
                return data;
            }
        }
        return null;
    }

    /**
     * Also resets current and isShowing, so the next show builds a new bar.
     */
    private void removeBar() {
        if (rollView != null && rollView.getParent() != null) {
            ((ViewGroup) rollView.getParent()).removeView(rollView);
        }
        rollView = null;
        current = null;
        RollMsgView.isShowing = false;
    }
}
