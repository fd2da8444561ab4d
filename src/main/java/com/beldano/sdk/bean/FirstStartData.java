/*
 * Holds a first-start post, with app id, version string and a post_time in seconds fixed at
 * construction; event and channel fields are left for the caller.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.Kits;

public class FirstStartData {

    public String app_id = Constants.APP_ID;

    public String app_ver = Kits.Package.getVersionName() + "&" + Constants.SDKVersionName.VERSION_NAME;

    public String event_name;
    public String event_properties;
    public String channel_id;

    public long post_time = System.currentTimeMillis() / 1000;
}
