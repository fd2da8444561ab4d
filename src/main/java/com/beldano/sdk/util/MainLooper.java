/*
 * A single Handler bound to the main looper, created on the first getInstance call and shared
 * across the SDK; anything posted to it runs on the UI thread.
 */
package com.beldano.sdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread.
 */
public class MainLooper extends Handler {
    private static volatile MainLooper instance;

    private MainLooper() {
        super(Looper.getMainLooper());
    }

    public static MainLooper getInstance() {
        // volatile plus the second check inside the lock make racing callers still create one
        // instance.
        if (instance == null) {
            synchronized (MainLooper.class) {
                if (instance == null) {
                    instance = new MainLooper();
                }
            }
        }
        return instance;
    }
}
