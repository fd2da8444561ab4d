/*
 * Turns a TextView into a countdown: send disables it and shows 60s, 59s and so on down to 1s, one
 * tick a second on the main looper. After that it restores the earlier text and enables the view
 * again.
 */
package com.beldano.sdk.util;

import android.widget.TextView;

/**
 * The 60 s countdown on the "send code" view.
 */
public class SendVerifyCodeUtil {
    private final TextView textView;
    private CharSequence originalText;
    private int seconds;
    private final Runnable tick = this::tick;

    public SendVerifyCodeUtil(TextView textView) {
        this.textView = textView;
    }

    public void send() {
        // Removing a pending tick keeps a repeated send from running two chains of ticks at once.
        MainLooper.getInstance().removeCallbacks(tick);
        if (seconds == 0) {
            // Captured only when no countdown is running; otherwise a repeat send would save a
            // label such as 42s as the text to restore.
            originalText = textView.getText();
        }
        seconds = 60;
        textView.setEnabled(false);
        tick();
    }

    private void tick() {
        if (seconds <= 0) {
            textView.setText(originalText);
            textView.setEnabled(true);
            return;
        }
        textView.setText(seconds + "s");
        seconds--;
        MainLooper.getInstance().postDelayed(tick, 1000);
    }
}
