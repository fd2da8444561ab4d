package com.beldano.sdk.bean;

import java.io.Serializable;

import app.dialog.BaseResponse;

/**
 * Pay order response (also the coin balance and price of a good).
 */
public class PayResultBean extends BaseResponse {

    public DataBean data;

    public static class DataBean implements Serializable {
        /**
         * The server's order number for the payment just created.
         */
        public String ORDER_NO;
        // Alipay order string
        public String response;
        // WeChat pay link
        public String pay_url;
        // platform coins: the player's balance and the good's price
        public int balance;
        /**
         * Same coin unit as balance, so the two compare directly.
         */
        public int price;
    }
}
