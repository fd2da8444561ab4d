/*
 * Remote config that AwSDK.init requests: the splash ad, login switches, the float ball and its
 * menus, pay types, customer service, anti-addiction limits and assorted links. List and String
 * fields start non-null, as an empty list or an empty string, so a response that omits them still
 * leaves usable values. The nested objects adv and kefu, and the Strings without a default, start
 * null.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.dialog.BaseResponse;

/**
 * SDK remote config.
 */
public class SdkConfigBean extends BaseResponse {

    public DataBean data;

    public static class DataBean implements Serializable {
        // splash ad
        public AdvBean adv;
        // login page on, visitor login on
        public boolean login_enabled;
        public boolean quick_login_enabled;
        // float ball
        public boolean is_show_float;
        public String float_url;
        /**
         * menu_list and link_list share LinkBean, which pairs a key with a URL.
         */
        public List<LinkBean> menu_list = new ArrayList<>();
        public boolean is_full_screen;
        // PAY_ALIPAY, PAY_WEIXIN, PAY_PC
        public List<String> pay_type_list = new ArrayList<>();
        // customer service
        public KefuBean kefu;
        public String kefu_menu_url;
        public boolean is_show_service_dialog;
        // anti-addiction: GOV, NORMAL, LOWFREQ, DEFAULT; limits in seconds
        public String name_auth_strategy = "";
        public int workday_limit;
        public int holiday_limit;
        public int exp_limit;
        public int expire_guide;
        public boolean is_holiday;
        /**
         * Has no default, so it stays null when the response omits it.
         */
        public String logo_res;
        public String pc_charge_menu = "";
        public String gift_code = "";
        public String gift_img_url = "";
        public String wx_app_id = "";
        public List<LinkBean> link_list = new ArrayList<>();

        public static class AdvBean implements Serializable {
            public boolean is_show;
            public String jump_url;
            public String package_name;
            public String img_full;
            public String img_normal;
        }

        public static class KefuBean implements Serializable {
            public String contact_kefu;
            public String qq;
            public String weixin;
            public String phone;
        }

        public static class LinkBean implements Serializable {
            public String key;
            public String url;
        }
    }
}
