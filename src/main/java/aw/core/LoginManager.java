/*
 * Holds login session state and drives login and logout. loginEnabled and quickLoginEnabled are
 * read here. sessionValid and loginTime are written here and read by ensureLoggedIn and
 * AntiAddiction. autoLogin chooses between a cached token, visitor login, the login page and
 * WeChat login. A token login ends in onLoginSuccess, which records the login time, saves the user
 * and marks the session valid. performLogout clears popup caches and stored login data, refreshes
 * anti-addiction state, notifies listeners, then reopens the login page on the main looper.
 */
package aw.core;

import android.app.Activity;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import api.AccountApi;
import app.dialog.NetCallback;
import app.popup.AccountHelper;
import app.popup.AccountListPage;
import app.popup.AccountLoginPage;
import app.popup.BannerGuard;
import app.popup.CertPage;
import app.popup.NoticeDialog;
import app.popup.PayQueryDialog;
import app.popup.RankBannerDialog;
import app.popup.SplashAdDialog;
import app.popup.VersionUpdateDialog;
import channel.ChannelConfig;
import report.GameSessionHelper;
import net.ApiError;
import socket.SocketHelper;
import wechat.WxMiniProgramHelper;

/**
 * 登录状态管理。
 */
public class LoginManager {

    /**
     * When loginEnabled is false, autoLogin falls back to WeChat login and showLoginPage does
     * nothing.
     */
    public static volatile boolean quickLoginEnabled;
    public static volatile boolean loginEnabled;
    /**
     * True after onLoginSuccess and false after performLogout; ensureLoggedIn needs both this and
     * a token.
     */
    public static volatile boolean sessionValid;
    /**
     * 登录时间 秒
     */
    public static volatile long loginTime;

    /**
     * 自动登录。
     */
    public static void autoLogin() {
        MainLooper.getInstance().post(() -> {
            String token = MMKVUtils.getLocalToken();
            // A cached token always wins over visitor login and the login page.
            if (!Kits.Empty.check(token)) {//本地有缓存
                LoginManager.loginWithToken(AwSDK.mActivity, token);
                return;
            }
            if (loginEnabled) {//登录开启
                // 游客登录开启且设备码非随机生成时，直接游客登录
                if (quickLoginEnabled && !Constants.OAID_IS_RANDOM_CREATE) {
                    LoginApi.loginVisitor(null, null, null, null, "LOGIN_VISITOR", true);
                } else {
                    showLoginPage(AwSDK.mActivity);
                }
            } else {//登录关闭
                WxMiniProgramHelper.wxLogin();
            }
        });
    }

    /**
     * 显示登录页面。
     * @param activity 上下文
     */
    public static void showLoginPage(Activity activity) {
        // Closes the progress dialog even when the method returns early.
        ProgressDialogUtil.getInstance().close();
        if (!SplashAdDialog.splashFinished) {
            LogTool.e("SDK_IS_READY false!");
            return;
        }
        if (!loginEnabled) return;
        MainLooper.getInstance().post(() -> {
            // Shows the account list if any stored accounts exist, otherwise the plain login page.
            if (!Kits.Empty.check(MMKVUtils.getUserInfoList())) {
                new AccountListPage().show(activity);
            } else {
                new AccountLoginPage().show(activity);
            }
        });
    }

    /**
     * 已经登录，否则执行弹出登录页面。
     * @return true 未登录
     */
    public static boolean ensureLoggedIn() {
        // Returns true for the not-logged-in case, so callers return on true. It also logs out,
        // which reopens the login page.
        if (Kits.Empty.check(MMKVUtils.getToken()) || !sessionValid) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_login"));
            logout();
            return true;
        }
        return false;
    }

    /**
     * 启动链路登录
     */
    public static void initLogin() {
        // Proceeds only after the splash finished and the ad loaded, and while adClicked is still
        // false.
        if (!SplashAdDialog.splashFinished
                || !SplashAdDialog.adLoaded || SplashAdDialog.adClicked) return;
        // Setting adClicked to loginEnabled makes later calls return early whenever login is
        // enabled.
        SplashAdDialog.adClicked = loginEnabled;
        //执行注销
        if (sessionValid) performLogout(Constants.LogoutType.SWITCH_ACCOUNT);
        //广告已经展示过
        if (SplashAdDialog.adShown) {
            // If the ad was shown, visitor login runs directly instead of the autoLogin choice.
            LoginApi.loginVisitor(null, null, null, null, "LOGIN_VISITOR", true);
        } else {
            autoLogin();
        }
    }

    public static void loginWithToken(Activity activity, String token) {
        ProgressDialogUtil.getInstance().show(activity);
        AccountApi.loginWithToken(token, new NetCallback<LoginResultBean>() {
            @Override
            public void onSuccess(LoginResultBean entity) {
                super.onSuccess(entity);
                // The session is recorded before the channel report, and before the float ball or
                // CertPage is shown.
                LoginManager.onLoginSuccess(entity.data);
                ChannelConfig.reportChannel("LOGIN_TOKEN");
                // With login disabled, the float ball and anti-addiction start immediately;
                // otherwise CertPage is shown.
                if (!loginEnabled) {
                    FloatBallHelper.get().showFloatBall();
                    AntiAddiction.refreshAuthState();
                } else {
                    new CertPage().show(activity);
                }
            }

            @Override
            public void onError(ApiError error) {
                // With IS_TD set, the default error handling and logout are skipped, and the
                // refresh-token-failure listener is called instead.
                if (Constants.IS_TD) {
                    ProgressDialogUtil.getInstance().close();
                    AwSDKNotifier.notifyRefreshTokenFailListener();
                    return;
                }
                super.onError(error);
                // Logs out on any error type except 401.
                if (error.getType() != 401) logout();
            }
        });
    }

    /**
     * 登录成功处理。
     */
    public static void onLoginSuccess(LoginResultBean.DataBean data) {
        // Stored in seconds to match the arithmetic in AntiAddiction.saveAuthInfo.
        loginTime = System.currentTimeMillis() / 1000;
        MMKVUtils.saveUserInfo(data, 1);
        // Set before the refresh, socket report and notification so ensureLoggedIn passes for work
        // they trigger.
        sessionValid = true;
        FloatBallHelper.isClose = false;
        FloatBallHelper.isGameClose = false;
        AccountApi.refreshUserInfo();
        SocketHelper.reportEnterServer();
        AwSDKNotifier.notifyUserInfo(data, 0);
        PayQueryDialog.queryPayIndent();
    }

    /**
     * 注销
     */
    public static void logout() {
        performLogout(Constants.LogoutType.NEED_RELOGIN);
    }

    /**
     * 注销。
     */
    public static void performLogout(int type) {
        // Does nothing before the splash finishes, including keeping the session and stored login.
        if (!SplashAdDialog.splashFinished) return;
        // 重置版本更新状态
        VersionUpdateDialog.versionChecking = false;
        // 重置公告状态
        NoticeDialog.isPendingNotice = false;
        // 重置排行榜状态
        RankBannerDialog.bannerShowing = false;
        // Cached notice and ranking data are dropped so the next account loads its own.
        NoticeDialog.noticeList = null;
        RankBannerDialog.rankingBanners = null;
        AccountHelper.checking = false;
        BannerGuard.guardShown = false;
        NoticeDialog.isChecking = false;
        FloatBallHelper.isLastLoadFloatUrl = false;
        Constants.REPORT_GAME_ID="";
        // 清除登录信息
        sessionValid = false;
        // Stored login data is cleared before refreshAuthState, which cancels any pending
        // anti-addiction task.
        MMKVUtils.logOut();
        AntiAddiction.refreshAuthState();
        AwSDKNotifier.notifyUserInfo(null, type);
        // UI cleanup runs on the main looper; the login page is skipped if the activity is
        // destroyed.
        MainLooper.getInstance().post(() -> {
            GameSessionHelper.clearSession();
            FloatBallHelper.get().closeAllFloat();
            Activity activity = AwSDK.mActivity;
            if (ContextUtil.isDestroy(activity)) return;
            LoginManager.showLoginPage(activity);
        });

    }
}
