package com.beldano.sdk.bean;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.MMKVUtils;

/**
 * JSON envelope of a socket payload: the game, the player's token and the data.
 */
public class SocketReportData {

    public String app_id = Constants.APP_ID;

    public String token = MMKVUtils.getToken();

    public String data;

    public SocketReportData() {
    }

    public SocketReportData(String data) {
        this.data = data;
    }
}
