package com.beldano.sdk.bean;

/**
 * A rolling notice pushed by the server (cmd 300).
 */
public class PushNoticeData {

    /**
     * Identifies the notice the server pushed.
     */
    public long notice_id;

    public String content;

    /** 0 = shown; otherwise closed by the server or the player */
    public int is_close;
}
