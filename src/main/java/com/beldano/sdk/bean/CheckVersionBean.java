/*
 * Response of the update check: the download link, the version name and text, the reminder
 * interval in days and the update type.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

import app.dialog.BaseResponse;

/**
 * App update info.
 */
public class CheckVersionBean extends BaseResponse {

    public DataBean data;

    public static class DataBean implements Serializable {
        public String update_url;
        public String version_name;
        public String update_info;
        // days between reminders
        public int notice_mode;
        // 2 = forced update
        public int update_type;
    }
}
