/*
 * Holds the SDK's process-wide state in public static fields: the game's Activity, its
 * Application, the content view that SDK views attach to, and the listeners and callbacks the game
 * assigns. init must run before anything reads these fields. It stores the Activity, copies the
 * manifest meta-data into the API client, the socket manager and the app and channel ids, gathers
 * the device ids, uploads saved events and then requests the SDK config. If the config request
 * fails, a dialog is shown so the config can be fetched again.
 */
package com.beldano.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.callback.AwPrivacyListener;
import com.beldano.sdk.callback.DeviceCodeCallback;
import com.beldano.sdk.callback.GameDataCallback;
import com.beldano.sdk.callback.GameIssuedListener;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.callback.PayFinishListener;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.callback.RefreshTokenFailListener;
import com.beldano.sdk.callback.UserAuthListener;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.ResourceUtil;

import api.AccountApi;
import app.dialog.NetCallback;
import app.popup.RegainConfigDialog;
import aw.core.ConfigApi;
import aw.core.DeviceIdManager;
import channel.ChannelConfig;
import net.ApiClient;
import net.ApiError;
import socket.SocketManager;

/**
 * SDK 入口：全局状态与游戏设置的回调。游戏在自己的 Activity 中调用 init。
 */
public class AwSDK {

    /**
     * Set only by init and null until then; LoginApi shows its loading dialog on this Activity.
     */
    public static Activity mActivity;
    public static Application mApplication;
    /**
     * The game Activity's android.R.id.content view; RollMessageManager adds its notice bar to it.
     */
    public static ViewGroup parentLayout;

    public static PayListener mPayListener;
    public static PayFinishListener mPayFinishListener;
    public static LoginListener mLoginListener;
    public static RefreshTokenFailListener refreshTokenFailListener;
    public static UserAuthListener userAuthListener;
    public static GameDataCallback gameConfigDataCallback;
    public static GameDataCallback gameUserDataCallback;
    public static GameDataCallback exchangeGamePropCallback;
    public static DeviceCodeCallback deviceCodeCallback;
    public static GameIssuedListener gameIssuedListener;
    public static AwPrivacyListener awPrivacyListener;

    /**
     * 初始化：读取设置（meta-data aw_base_url、aw_socket_host、aw_app_id、aw_channel_id），获取设备码，请求 SDK 配置
     * （成功后 ConfigApi 启动长连接与开屏），失败则提示并可重新获取。
     */
    public static void init(Activity activity) {
        mActivity = activity;
        mApplication = activity.getApplication();
        parentLayout = activity.findViewById(android.R.id.content);
        ResourceUtil.init(mApplication);

        // metaData is null when the manifest declares no meta-data; the base URL, socket host and
        // ids then keep their current values, for example channel id "0".
        Bundle settings = mApplication.getApplicationInfo().metaData;
        if (settings != null) {
            // Bundle.getString returns null for a missing key, so a manifest without aw_base_url
            // sets baseUrl to null.
            ApiClient.baseUrl = settings.getString("aw_base_url");
            SocketManager.serverHost = settings.getString("aw_socket_host");
            // a number in the manifest arrives as an Integer
            Object appId = settings.get("aw_app_id"), channelId = settings.get("aw_channel_id");
            // toString turns an Integer such as 1001 into "1001"; a missing key leaves the earlier
            // value in place.
            if (appId != null) Constants.APP_ID = appId.toString();
            if (channelId != null) ChannelConfig.channelId = channelId.toString();
        }

        // The Android id, OAID and IMEI are gathered before any request is made; LoginApi later
        // sends the IMEI as device_id when it is not empty, and the OAID otherwise.
        Constants.ADID = DeviceUtil.getAndroidId();
        DeviceIdManager.initOaid(activity);
        DeviceIdManager.loadImei();
        DeviceIdManager.ensureOaid();
        // the events saved since the last start, with the device ids now known
        AccountApi.uploadEvents();

        // Only onFail is overridden; it runs NetCallback's own failure handling through super
        // before opening the dialog.
        ConfigApi.requestSdkConfig(true, new NetCallback<SdkConfigBean>() {
            @Override
            public void onFail(ApiError error) {
                super.onFail(error);
                RegainConfigDialog.showRegainConfig();
            }
        });
    }
}
