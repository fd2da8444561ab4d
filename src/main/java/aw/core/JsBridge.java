/*
 * Exposes SDK actions to a WebView page through @JavascriptInterface methods. Each exposed method
 * logs under the "aw_h5js" tag, then acts directly or posts its work to the main looper through
 * MainLooper. Account actions first call LoginManager.ensureLoggedIn, which returns true and logs
 * out when there is no valid session, and the action stops there. The activity field is used for
 * dialogs, the browser, app launching and sharing. User data changed by the page is written back
 * through MMKVUtils.
 */
package aw.core;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.QueryUserInfoBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import api.AccountApi;
import app.dialog.NetCallback;
import app.popup.AccountAliasDialog;
import app.popup.AlterPasswordDialog;
import app.popup.BannerCloseHandler;
import app.popup.HintDialog;
import app.popup.SwitchAccountDialog;
import wechat.WxMiniProgramHelper;

public class JsBridge {

    /**
     * Host for dialogs, browser and share intents. The no-argument constructor leaves it null.
     */
    public Activity activity;

    public JsBridge() {
    }

    public JsBridge(Activity activity) {
        this.activity = activity;
    }
    /**
     * H5虚拟币支付
     * @param payData
     */
    @JavascriptInterface
    public void awCoinRecharge(String payData) {
        // Repeat calls within 1000 ms are dropped so a double tap does not start two payments.
        LogTool.d("aw_h5js", payData);
        if (ClickUtils.isFastClick(1000)) return;

        // Without a cached user the call does nothing.
        LoginResultBean.DataBean user = MMKVUtils.getUserInfo();
        if (user != null) {
            PayData payParam = null;
            try {
                // Malformed JSON is logged and the payment is abandoned.
                payParam = FastJsonUtils.toObj(payData, PayData.class);
            } catch (Exception e) {
                LogTool.e(e);
            }
            if (payParam == null) {
                LogTool.e("payData is null!");
                return;
            }
            // Currency, the H5 flag and the site account are always set here, overriding whatever
            // the page sent.
            payParam.amount_unit = "CNY";
            payParam.setH5(true);
            payParam.site_uid = user.account;

            String payType = payParam.getPayType();
            // PAY_WEIXIN needs WeChat installed. Every other pay type is treated as Alipay. If the
            // needed app is missing, the method returns without telling the page.
            if (payType.equals("PAY_WEIXIN")) {
                //没有安装微信
                if (!Kits.Package.isWXInstalled()) return;
            } else {
                //没有安装支付宝
                if (!Kits.Package.isAliPayInstalled()) return;
            }
            AccountApi.pay(payType, payParam);
        }
    }

    /**
     * 绑定手机号,当用户没绑定，直接弹出绑定页面
     */
    @JavascriptInterface
    public void bindPhone() {
        LogTool.d("aw_h5js");
        // Work is posted to the main looper because it shows dialogs.
        MainLooper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (LoginManager.ensureLoggedIn()) return;
                ProgressDialogUtil.getInstance().show(activity);
                AccountApi.queryUserInfo(new NetCallback<>() {
                    @Override
                    public void onSuccess(QueryUserInfoBean resp) {
                        super.onSuccess(resp);
                        // The bind page opens unless the server confirms is_bind_mobile == 1,
                        // including when the response or its data is null.
                        if (resp != null && resp.data != null && resp.data.is_bind_mobile == 1) {
                            //已经绑定过了手机号
                            ToastUtil.toast(ResourceUtil.getString("aw_phone_is_bind"));
                        } else {
                            new BannerCloseHandler().show();
                        }
                    }
                });
            }
        });
    }

    /**
     * 绑定微信
     */
    @JavascriptInterface
    public void bindWX() {
        LogTool.d("aw_h5js");
        // Posted so the login check and WeChat authorisation run on the main looper.
        MainLooper.getInstance().post(this::authorizeWeChat);
    }

    /**
     * 仅记录日志。
     * @param bounds
     */
    @JavascriptInterface
    public void callBackFloatUrl(String bounds) {
        // Has no effect beyond logging.
        LogTool.d("aw_h5js", bounds);
    }

    /**
     * 切换登录
     */
    @JavascriptInterface
    public void changeLogin() {
        LogTool.d("aw_h5js");
        MainLooper.getInstance().post(() -> {
            if (LoginManager.ensureLoggedIn()) return;
            SwitchAccountDialog.showSwitchAccountDialog();
        });
    }

    /**
     * 更改密码
     */
    @JavascriptInterface
    public void changePassword() {
        LogTool.d("aw_h5js");
        MainLooper.getInstance().post(() -> {
            if (LoginManager.ensureLoggedIn()) return;
            new AlterPasswordDialog().showDialog();
        });
    }

    /**
     * 隐藏悬浮球
     */
    @JavascriptInterface
    public void closeFloatBall() {
        LogTool.d("aw_h5js");
        // Runs on the bridge thread without posting. The flag is set here and cleared again by
        // showFloatBall.
        FloatBallHelper.isClose = true;
        FloatBallHelper.get().hideFloatBall();
    }

    /**
     * 实名认证
     */
    @JavascriptInterface
    public void isCertification() {
        LogTool.d("aw_h5js");
        MainLooper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (LoginManager.ensureLoggedIn()) return;
                ProgressDialogUtil.getInstance().show(activity);
                AccountApi.queryUserInfo(new NetCallback<>() {
                    @Override
                    public void onSuccess(QueryUserInfoBean resp) {
                        super.onSuccess(resp);
                        // Only a certified result is saved, which also restarts anti-addiction
                        // timing; otherwise nothing changes.
                        if (resp != null && resp.data != null && resp.data.is_cert == 1) {
                            QueryUserInfoBean.DataBean data = resp.data;
                            AntiAddiction.saveAuthInfo(data.is_adult, data.sex, data.age, data.birth_date, data.left_play_time, data.msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * 登录失效，提示并注销
     */
    @JavascriptInterface
    public void loginFailure() {
        LogTool.d("aw_h5js");
        MainLooper.getInstance().post(() -> {
            // The toast is shown first, then logout resets state and reopens the login page.
            ToastUtil.toast(ResourceUtil.getString("aw_login_lose"));
            LoginManager.logout();
        });
    }

    /**
     * 浏览器打开
     * @param url
     */
    @JavascriptInterface
    public void openBrowser(String url) {
        LogTool.d("aw_h5js", url);
        MainLooper.getInstance().post(() -> openBrowserUrl(url));
    }

    @JavascriptInterface
    public void queryRollMsg() {
        LogTool.d("aw_h5js");
        // Rolling messages are queried only while the roll view is visible.
        if (!RollMsgView.isShowing) return;
        AccountApi.queryRollMessage(true);
    }

    /**
     * 事件上报。
     * @param eventsStr 事件信息
     */
    @JavascriptInterface
    public void reportEvent(String eventsStr) {
        LogTool.d("aw_h5js", eventsStr);
        EventData.EventsBean eventData = null;
        try {
            // Unparsable events are logged and dropped; parsed ones are only stored here.
            eventData = FastJsonUtils.toObj(eventsStr, EventData.EventsBean.class);
        } catch (Exception e) {
            LogTool.e(e);
        }
        if (eventData == null) {
            LogTool.e("eventsBean is null!");
            return;
        }
        MMKVUtils.saveEventData(eventData);
    }

    /**
     * 设置账号别名
     */
    @JavascriptInterface
    public void setAccountAlias() {
        LogTool.d("aw_h5js");
        MainLooper.getInstance().post(() -> new AccountAliasDialog().showAliasDialog());
    }

    /**
     * 分享
     * @param url
     */
    @JavascriptInterface
    public void share(String url) {
        LogTool.d("aw_h5js", url);
        // Runs on the bridge thread; only the text argument is passed, with an empty second value.
        ShareHelper.shareText(activity, url, "");
    }

    /**
     * 显示悬浮球
     */
    @JavascriptInterface
    public void showFloatBall() {
        LogTool.d("aw_h5js");
        FloatBallHelper.isClose = false;
        FloatBallHelper.get().showFloatBall();
    }

    /**
     * 显示提示信息
     */
    @JavascriptInterface
    public void showHintMsg() {
        LogTool.d("aw_h5js");
        MainLooper.getInstance().post(() -> new HintDialog().show());
    }

    /**
     * 启动其它apk
     * @param packageName
     * @param intent
     */
    @JavascriptInterface
    public void startApplication(String packageName, String intent) {
        LogTool.d("aw_h5js", intent);
        MainLooper.getInstance().post(() -> launchApplication(packageName, intent));
    }

    /**
     * 启动微信小程序
     *
     * @param appid
     * @param path
     * @param miniEnv
     */
    @JavascriptInterface
    public void startMiniProgram(String appid, String path, int miniEnv) {
        LogTool.d("aw_h5js", "userName:" + appid + ",path:" + path + ",type:" + miniEnv);
        MainLooper.getInstance().post(() -> launchMiniProgram(appid, path, miniEnv));
    }
    /**
     * 同步绑定手机号
     * @param mobile
     */
    @JavascriptInterface
    public void syncBindPhone(String mobile) {
        LogTool.d("aw_h5js");
        LoginResultBean.DataBean data = MMKVUtils.getUserInfo();
        if (data != null) {
            data.is_bind_mobile = 1;
            // Masks the middle four digits of an 11-digit number, so 13812345678 is stored as
            // 138****5678. A value without eleven consecutive digits is stored unchanged.
            data.mobile = mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            MMKVUtils.saveUserInfo(data);
        }
    }
    /**
     * 同步密码
     * @param password
     */
    @JavascriptInterface
    public void syncPassWord(String password) {
        LogTool.d("aw_h5js");
        LoginResultBean.DataBean data = MMKVUtils.getUserInfo();
        if (data != null) {
            // Stored as the page passes it, replacing the cached password.
            data.pwd = password;
            MMKVUtils.saveUserInfo(data);
        }
    }
    /**
     * 显示提示
     * @param msg
     */
    @JavascriptInterface
    public void toast(String msg) {
        LogTool.d("aw_h5js", msg);
        ToastUtil.toast(msg);
    }
    /**
     * 分享图片
     * @param base64Picture
     * @param type
     */
    @JavascriptInterface
    public void weChatSharePicture(String base64Picture, int type) {
        LogTool.d("aw_h5js", base64Picture);
        // Shared directly with the activity; the type argument is handed on as received.
        ShareHelper.sharePicture(activity, base64Picture, type);
    }
    /**
     * 微信分享链接
     * @param title
     * @param description
     * @param jumpUrl
     * @param type
     */
    @JavascriptInterface
    public void weChatShareUrl(String title, String description, String jumpUrl, int type) {
        LogTool.d("aw_h5js", title);
        ShareHelper.shareUrl(activity, title, description, jumpUrl, type);
    }

    // 助手
    private void authorizeWeChat() {
        if (LoginManager.ensureLoggedIn()) return;
        // With no WeChat app id configured, authorisation goes through an AccountApi request.
        // Otherwise it uses the mini-program helper.
        if (Kits.Empty.check(Constants.WX_APP_ID)) {
            AccountApi.requestWx(activity, "authorize");
        } else {
            WxMiniProgramHelper.authorize();
        }
    }

    private void openBrowserUrl(String url) {
        // Runs inside the posted task from openBrowser.
        Kits.App.openBrowser(activity, url);
    }

    private void launchApplication(String packageName, String action) {
        Kits.App.startApplication(activity, packageName, action);
    }

    private void launchMiniProgram(String appid, String path, int miniEnv) {
        if (LoginManager.ensureLoggedIn()) return;
        // Same routing as authorizeWeChat, also guarded by the login check.
        if (Kits.Empty.check(Constants.WX_APP_ID)) {
            AccountApi.requestWx(activity, "start_mini_program", appid, path, "", miniEnv);
        } else {
            WxMiniProgramHelper.launchMiniProgram(appid, path, miniEnv);
        }
    }
}
