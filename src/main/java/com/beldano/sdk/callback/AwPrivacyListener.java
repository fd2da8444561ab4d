/*
 * Receives the player's answer to the privacy agreement: agree or reject.
 */
package com.beldano.sdk.callback;

/**
 * 隐私协议回调
 */
public interface AwPrivacyListener {
    void onAgree();

    void onReject();
}
