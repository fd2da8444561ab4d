/*
 * Reports a payment outcome: cancelled, succeeded, or failed with a content message.
 */
package com.beldano.sdk.callback;

/**
 * 支付结果回调
 */
public interface PayListener {
    void onCancel(String orderNum);

    void onSuccess(String orderId, String orderNo, String money);

    void onFail(String orderId, String orderNo, String money, String content);
}
