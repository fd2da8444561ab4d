/*
 * Response of the login request; once the post succeeds, LoginApi passes its data to
 * LoginManager.onLoginSuccess.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

import app.dialog.BaseResponse;

/**
 * Login / user-info response.
 */
public class LoginResultBean extends BaseResponse {

    public DataBean data;

    /**
     * The logged-in user record (saved by MMKVUtils, handed to the game).
     */
    public static class DataBean implements Serializable {
        public String token;
        public String account;
        public String show_account;
        public String pwd;
        public String mobile;
        public int is_bind_mobile;
        /**
         * A String that defaults to "0" when the response omits it, unlike the int is_cert in
         * QueryUserInfoBean.
         */
        public String is_cert = "0";
        public int is_adult;
        public int sex;
        public int age;
        public String birth_date;
        public int left_play_time;
        public String msg;
        public int online_time;
    }
}
