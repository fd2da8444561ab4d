/*
 * Delivers SDK results to the game. Each public static method wraps one callback in a Runnable and
 * posts it through MainLooper, so the callback does not run on the caller's thread. The listeners
 * are static fields on AwSDK, and each task reads its field only when it runs. If nothing is
 * registered, the event is dropped, and only the login path logs an error when that happens.
 * Arguments are captured as final values at call time, while the device identifiers are read from
 * Constants only when the task runs.
 */
package com.beldano.sdk;

import android.util.Log;

import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;

/**
 * 通知游戏回调
 */
public class AwSDKNotifier {

    /**
     * 登录回调通知:游戏基本信息会在登录后回调出去
     * 当 userBean = null 退出登录,否则代表登录,登录信息为userBean
     */
    public static void notifyUserInfo(final LoginResultBean.DataBean userBean, final int logoutType) {
        // A null userBean is the logout signal: passing null with logoutType
        // Constants.LogoutType.SWITCH_ACCOUNT (1) calls onLogout(1) instead of onLoginSuccess.
        MainLooper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (AwSDK.mLoginListener != null) {
                    if (userBean != null) {
                        AwSDK.mLoginListener.onLoginSuccess(userBean);
                    } else {
                        AwSDK.mLoginListener.onLogout(logoutType);
                    }
                } else {
                    // Unlike the other notifiers, a missing login listener is reported through
                    // LogTool.e rather than silently skipped.
                    LogTool.e("LoginCallback is null !!!");
                }
            }
        });
    }

    //充值成功通知
    public static void paySuccessListener(final String orderId, final String orderNo, final String money) {
        MainLooper.getInstance().post(() -> {
            // Copying AwSDK.mPayListener into a local means the null check and the onSuccess call
            // see the same object, even if the field is reassigned between them.
            PayListener payListener = AwSDK.mPayListener;
            if (payListener != null) {
                payListener.onSuccess(orderId, orderNo, money);
            }
        });
    }

    //充值失败通知
    public static void payFailListener(final String orderId, final String orderNo, final String money, final String content) {
        MainLooper.getInstance().post(() -> {
            // Same local-copy pattern as paySuccessListener; content carries the failure text
            // alongside the same order identifiers and amount.
            PayListener payListener = AwSDK.mPayListener;
            if (payListener != null) {
                payListener.onFail(orderId, orderNo, money, content);
            }
        });
    }

    public static void notifyRefreshTokenFailListener() {
        // Carries no data; the registered listener only learns that a token refresh failed.
        MainLooper.getInstance().post(() -> {
            if (AwSDK.refreshTokenFailListener != null) {
                AwSDK.refreshTokenFailListener.onFail();
            }
        });

    }

    /**
     * 通知是否成年人
     *
     * @param isAdult 是否成年
     * @param sex     性别
     * @param age     年龄
     */
    public static void notifyAuth(final int isAdult, final int sex, final int age, final String birthday) {
        MainLooper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (AwSDK.userAuthListener != null) {
                    // Values are logged and then forwarded unchanged; isAdult is an int flag here,
                    // not a boolean.
                    LogTool.e("isAdult：" + isAdult + ",sex:" + sex + ",age:" + age + ",birthDate:" + birthday);
                    AwSDK.userAuthListener.isAuth(isAdult, sex, age, birthday);
                }
            }
        });
    }

    public static void notifyGameConfigInfo(final String data) {
        MainLooper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The config data is passed through as a raw string and echoed to
                // LogTool.TAG_PUBLIC only after the callback returns.
                if (AwSDK.gameConfigDataCallback != null) {
                    AwSDK.gameConfigDataCallback.onSuccessResult(data);
                    Log.d(LogTool.TAG_PUBLIC, "notifyGameConfigInfo：" + data);
                }
            }
        });
    }

    /**
     * 设备IMEI
     */
    public static void notifyIMEI() {
        MainLooper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (AwSDK.deviceCodeCallback != null) {
                    // Constants.IMEI and IMEI2 are read inside the task, so values set after
                    // notifyIMEI is called but before the task runs are the ones delivered; both
                    // default to empty strings rather than null.
                    String imei = Constants.IMEI;
                    String imei2 = Constants.IMEI2;
                    AwSDK.deviceCodeCallback.onResultIMEI(imei, imei2);
                    Log.d(LogTool.TAG_PUBLIC, "notifyIMEI：" + imei + "，imei2：" + imei2);
                }
            }
        });
    }

    /**
     * 设备OAID
     */
    public static void notifyOAId() {
        MainLooper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Shares deviceCodeCallback with notifyIMEI, so one registered callback receives
                // both kinds of identifier through separate methods.
                if (AwSDK.deviceCodeCallback != null) {
                    String oaid = Constants.OAID;
                    AwSDK.deviceCodeCallback.onResultOAId(oaid);
                    Log.d(LogTool.TAG_PUBLIC, "notifyOAId：" + oaid);
                }
            }
        });
    }

    public static void notifyGameUserInfo(final String userInfo) {
        MainLooper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (AwSDK.gameUserDataCallback != null) {
                    AwSDK.gameUserDataCallback.onSuccessResult(userInfo);
                    Log.d(LogTool.TAG_PUBLIC, "notifyGameUseInfo：" + userInfo);
                }
            }
        });
    }

    public static void notifyExchangeGameProp(final String data) {
        MainLooper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (AwSDK.exchangeGamePropCallback != null) {
                    AwSDK.exchangeGamePropCallback.onSuccessResult(data);
                    Log.d(LogTool.TAG_PUBLIC, "notifyExchangeGameProp：" + data);
                }
            }
        });
    }


    /**
     * 这里直接使用游戏的data参数吧
     */
    public static void notifyGameIssued(final String data) {
        MainLooper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (AwSDK.gameIssuedListener != null) {
                    Log.d(LogTool.TAG_PUBLIC, "gameIssued：" + data);
                    AwSDK.gameIssuedListener.issued(data);
                }
            }
        });
    }

    public static void notifyAwPrivacy(boolean isAgree) {
        // This log runs immediately on the calling thread, before the posted task, and records the
        // choice even when no privacy listener is registered.
        LogTool.e(isAgree + "");
        MainLooper.getInstance().post(() -> {
            if (AwSDK.awPrivacyListener != null) {
                if (isAgree) {
                    AwSDK.awPrivacyListener.onAgree();
                } else {
                    AwSDK.awPrivacyListener.onReject();
                }
            }
        });
    }
}
