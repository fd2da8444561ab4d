/*
 * Holds the device activation report as public fields. Each field's initializer runs when the
 * object is created, so every value is a snapshot of the channel, the app and SDK constants and
 * the device readings at that moment. device_id is the only field left null for the caller to set.
 */
package com.beldano.sdk.bean;

import android.os.Build;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;

import java.io.Serializable;

import channel.ChannelConfig;

/**
 * 设备激活上报数据
 */

public class ActiveReportData implements Serializable {

    public String channel_id = ChannelConfig.channelId;

    public String device_id;

    public String app_id = Constants.APP_ID;

    /**
     * Joins the app version name and the SDK version with "&". For example, "1.0" and "2.5" give
     * "1.0&2.5".
     */
    public String app_ver = Kits.Package.getVersionName() + "&" + Constants.SDKVersionName.VERSION_NAME;


    public String network_type = DeviceUtil.GetNetworkType();

    public String sim = DeviceUtil.getIccId();

    public String manufacturer = Build.MANUFACTURER;

    public String model = Build.MODEL;

    public String os = "android";

    public String os_ver = Build.VERSION.RELEASE;

    public String screen = "android";

    /**
     * Always sent empty; no carrier lookup is made.
     */
    public String carrier = "";

    public String imei = Constants.IMEI;


    public String imei2 = Constants.IMEI2;

    public String oaid = Constants.OAID;

    public String ipv4 = Constants.IPV4;

    public String ipv6 = Constants.IPV6;

    public String android_id = DeviceUtil.getAndroidId();

    public String mac = DeviceUtil.getMac();
}
