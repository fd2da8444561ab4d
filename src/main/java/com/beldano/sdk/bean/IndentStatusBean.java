/*
 * Wraps the server's answer to an order status query in a single data object.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

import app.dialog.BaseResponse;

/**
 * Order status response.
 */
public class IndentStatusBean extends BaseResponse {

    public DataBean data;

    public static class DataBean implements Serializable {
        // 0 = unpaid, otherwise paid
        public int status;
    }
}
