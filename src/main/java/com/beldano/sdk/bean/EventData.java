/*
 * Carries a batch of analytics events. The shared app, network, version and time-zone fields are
 * captured when the object is built. Each EventsBean holds one event name, its timestamp in
 * seconds and a property map.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class EventData implements Serializable {
    public String app_id = Constants.APP_ID;

    public String unique_id = "";

    /**
     * Defaults to "0" here, unlike the activation report, which reads ChannelConfig.
     */
    public String channel_id = "0";

    public String device_id;

    public String network_type = DeviceUtil.GetNetworkType();

    public String app_ver = Kits.Package.getVersionName() + "&" + Constants.SDKVersionName.VERSION_NAME;

    public String timezone = TimeZone.getDefault().getID();

    /**
     * Null until the caller assigns a list.
     */
    public List<EventsBean> events;

    public static class EventsBean implements Serializable {
        public String event = "";

        /**
         * Integer division drops the milliseconds. For example, 1234567 ms gives 1234.
         */
        public long timestamp = System.currentTimeMillis() / 1000;

        public Map<String, Object> properties = new HashMap<>();
    }

}
