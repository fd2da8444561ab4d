package com.beldano.sdk.util;

import android.os.SystemClock;

/**
 * Guards against double clicks.
 */
public class ClickUtils {
    private static boolean clicked;
    private static long lastClickTime;

    public static boolean isFastClick() {
        return isFastClick(500);
    }

    /**
     * @return true when the last accepted click was less than ms ago
     */
    public static synchronized boolean isFastClick(int ms) {
        long now = SystemClock.elapsedRealtime();
        if (clicked && now - lastClickTime < ms) {
            return true;
        }
        clicked = true;
        lastClickTime = now;
        return false;
    }
}
