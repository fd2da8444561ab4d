/*
 * Announcement list response; data is a list, so one response can carry several announcements,
 * each with its type, picture, jump target, frequency and texts.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;
import java.util.List;

import app.dialog.BaseResponse;

/**
 * Announcements.
 */
public class NoticeBean extends BaseResponse {

    public List<DataBean> data;

    public static class DataBean implements Serializable {
        // IMAGE, ACT, TEXT or CLOSESERVER
        public String type;
        public String pic;
        public boolean isShow;
        public String jump_menu;
        public String jump_link;
        // ONCE_PER_DAY or EVERY_TIME
        public String freq;
        public String title;
        public String content;
        public String button_text;
    }
}
