package ball;

import com.beldano.sdk.util.LogTool;

/**
 * State of the floating ball: whether it is meant to be on screen, and the window ball
 * (kept hidden while the ball lives in the game's layout).
 */
public class FloatBallManager {

    // the float ball is on screen
    public static volatile boolean visible;

    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built object.
     */
    private static volatile FloatBallManager mInstance;
    private boolean windowBallVisible;

    private FloatBallManager() {
    }

    public static FloatBallManager getInstance() {
        if (mInstance == null) {
            synchronized (FloatBallManager.class) {
                if (mInstance == null) {
                    mInstance = new FloatBallManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Sets only the window ball; the static visible flag is left as it is.
     */
    public void setVisible(boolean visible) {
        windowBallVisible = visible;
        LogTool.d("window ball visible: " + windowBallVisible);
    }

    /**
     * The ball is closed (logout).
     */
    public void release() {
        visible = false;
        windowBallVisible = false;
    }
}
