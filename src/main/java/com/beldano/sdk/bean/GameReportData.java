package com.beldano.sdk.bean;

/**
 * A game role event report (enter server, level up ...).
 */
public class GameReportData {

    /**
     * The kind of role event this report carries.
     */
    public String reportType;

    public String nickName;

    public String serverId;

    public String roleId;

    public String ext;

    public long time;

    public long regTime;

    public int level;
}
