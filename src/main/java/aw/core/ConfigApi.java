package aw.core;

import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;

import java.util.HashMap;

import app.dialog.NetCallback;
import app.popup.SplashAdDialog;
import app.popup.VersionUpdateDialog;
import net.ApiClient;
import net.ApiError;
import socket.SocketHelper;

/**
 * SDK config request.
 */
public class ConfigApi {

    // the game has entered a server (SocketHelper.reportEnterServer then reports it)
    public static volatile boolean gameEntered;

    /**
     * Requests the SDK config, saves it and fills the switches the SDK reads.
     *
     * @param startSdk true: once loaded, start the socket and the splash (which leads to login)
     */
    public static void requestSdkConfig(boolean startSdk, NetCallback<SdkConfigBean> callback) {
        ApiClient.post("/sdk/config", new HashMap<>(), SdkConfigBean.class, new NetCallback<SdkConfigBean>() {
            @Override
            public void onSuccess(SdkConfigBean bean) {
                // The config is applied before the caller's callback, so the caller already sees
                // the switches filled.
                applyConfig(bean.data);
                // The callback is required: it is called without a null check.
                callback.onSuccess(bean);
                // Socket and splash start only after the config is applied, since the splash needs
                // adLoaded.
                if (startSdk) {
                    SocketHelper.initSdk();
                    SplashAdDialog.showSplash();
                }
            }

            @Override
            public void onError(ApiError error) {
                // On error nothing is saved and every switch keeps its earlier value.
                callback.onError(error);
            }
        });
    }

    private static void applyConfig(SdkConfigBean.DataBean data) {
        MMKVUtils.saveSdkConfig(data);
        LoginManager.loginEnabled = data.login_enabled;
        LoginManager.quickLoginEnabled = data.quick_login_enabled;

        FloatBallHelper.isShowFloat = data.is_show_float;
        FloatBallHelper.FLOAT_URL = data.float_url;
        FloatBallHelper.MENU_URL_LIST = data.menu_list;
        FloatBallHelper.isFullScreen = data.is_full_screen;

        Constants.PAY_TYPE_LIST = data.pay_type_list;
        Constants.KEFU_BEAN = data.kefu;
        Constants.KEFU_MENU_URL = data.kefu_menu_url;
        Constants.IS_SHOW_SERVICE_DIALOG = data.is_show_service_dialog;
        // The service entry shows when the service dialog is enabled or a service menu url is set.
        VersionUpdateDialog.serviceVisible = data.is_show_service_dialog || !Kits.Empty.check(data.kefu_menu_url);
        Constants.NAME_AUTH_STRATEGY = data.name_auth_strategy;
        Constants.WORKDAY_LIMIT = data.workday_limit;
        Constants.HOLIDAY_LIMIT = data.holiday_limit;
        Constants.EXP_LIMIT = data.exp_limit;
        Constants.EXPIRE_GUIDE = data.expire_guide;
        Constants.IS_HOLIDAY = data.is_holiday;
        Constants.LOGO_RES = data.logo_res;
        Constants.PC_CHARGE_MENU = data.pc_charge_menu;
        Constants.GIFT_CODE = data.gift_code;
        Constants.GIFT_IMG_URL = data.gift_img_url;
        Constants.WX_APP_ID = data.wx_app_id;
        Constants.LINK_DATA_LIST = data.link_list;

        // the config carries the splash ad: login may start once the splash is done
        SplashAdDialog.adLoaded = true;
    }
}
