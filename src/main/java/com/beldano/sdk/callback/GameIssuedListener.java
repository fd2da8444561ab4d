/*
 * Receives data the server pushes down to the game, as a string.
 */
package com.beldano.sdk.callback;

/**
 * 服务端下发数据回调
 */
public interface GameIssuedListener {
    void issued(String data);
}
