/*
 * Receives game data replies (config, user info, prop exchange) as strings.
 */
package com.beldano.sdk.callback;

/**
 * 游戏数据（配置、用户信息、道具兑换）回调
 */
public interface GameDataCallback {
    void onSuccessResult(String data);
}
