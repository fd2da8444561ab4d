/*
 * Lets any thread show a toast: a call off the main thread reposts itself through MainLooper, and
 * the toast is built with the application context.
 */
package com.beldano.sdk.util;

import android.os.Looper;
import android.widget.Toast;

import com.beldano.sdk.AwSDK;

public class ToastUtil {

    /**
     * Shows a short toast, on the main thread.
     */
    public static void toast(String msg) {
        // The reposted call runs on the main looper, so on its second pass it gets past this
        // check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MainLooper.getInstance().post(() -> toast(msg));
            return;
        }
        Toast.makeText(AwSDK.mApplication, msg, Toast.LENGTH_SHORT).show();
    }
}
