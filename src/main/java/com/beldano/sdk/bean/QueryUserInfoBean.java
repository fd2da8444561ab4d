/*
 * Response of the user info query; its fields mirror those of LoginResultBean.DataBean, but
 * is_cert is an int here instead of a String.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

import app.dialog.BaseResponse;

/**
 * Real-name and phone-binding state of the logged-in user.
 */
public class QueryUserInfoBean extends BaseResponse {

    public DataBean data;

    public static class DataBean implements Serializable {
        public int is_cert;
        public int is_bind_mobile;
        public int is_adult;
        public int sex;
        public int age;
        public String birth_date;
        public int left_play_time;
        public String msg;
    }
}
