/*
 * Delivers device codes: two IMEI values together, the OAId separately.
 */
package com.beldano.sdk.callback;

/**
 * 设备码回调
 */
public interface DeviceCodeCallback {
    void onResultIMEI(String imei, String imei2);

    void onResultOAId(String oaid);
}
