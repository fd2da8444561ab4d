/*
 * List of ranking banners, each with a visibility flag, a normal image and a jump URL.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;
import java.util.List;

import app.dialog.BaseResponse;

/**
 * Ranking banners.
 */
public class RankingBean extends BaseResponse {

    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public boolean isShow;
        public String img_normal;
        public String jump_url;
    }
}
