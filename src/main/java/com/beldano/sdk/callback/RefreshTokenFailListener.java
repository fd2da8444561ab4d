/*
 * Called when refreshing the token fails.
 */
package com.beldano.sdk.callback;

/**
 * token 刷新失败回调
 */
public interface RefreshTokenFailListener {
    void onFail();
}
