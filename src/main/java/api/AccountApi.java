/*
 * Static methods that each build a parameter map and post it to one backend path through
 * ApiClient.post, with a response class and a callback. Some calls chain into the next step.
 * checkVersion either opens the update dialog or marks the game ready. requestNotice feeds
 * showNextPopup, which steps through NoticeDialog's list and then calls requestRanking. Static
 * flags on NoticeDialog and RankBannerDialog stop a second request while one is loaded or in
 * flight. pay first creates the order, then branches on the pay type, and uploadEvents drains the
 * locally saved event queue.
 */
package api;

import android.app.Activity;
import android.webkit.WebView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.CheckVersionBean;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.NoticeBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.bean.PushNoticeData;
import com.beldano.sdk.bean.QueryUserInfoBean;
import com.beldano.sdk.bean.RankingBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.floatball.floatballview.RollMessageManager;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dialog.BaseResponse;
import app.dialog.NetCallback;
import app.popup.NoticeDialog;
import app.popup.PayQueryDialog;
import app.popup.PcPayDialog;
import app.popup.RankBannerDialog;
import app.popup.VersionCheckDialog;
import app.popup.VersionUpdateDialog;
import aw.core.LoginManager;
import channel.ChannelConfig;
import net.ApiCallback;
import net.ApiClient;
import net.ApiError;
import pay.PayManager;

/**
 * Backend calls for the account, pay, popups and version.
 * The calls that take an Activity show the loading spinner on it (NetCallback closes it).
 */
public class AccountApi {

    public static void setAccountAlias(Activity activity, String alias, NetCallback<BaseResponse> callback) {
        ProgressDialogUtil.getInstance().show(activity);
        Map<String, Object> params = new HashMap<>();
        params.put("alias", alias);
        ApiClient.post("/user/alias", params, BaseResponse.class, callback);
    }

    public static void alterPassword(Activity activity, String oldPw, String newPw, String againPw, NetCallback<LoginResultBean> callback) {
        ProgressDialogUtil.getInstance().show(activity);
        Map<String, Object> params = new HashMap<>();
        // All three passwords are hashed the same way, so the backend can still compare the new
        // and repeated values.
        params.put("old_password", MD5Util.md5Encode(oldPw));
        params.put("new_password", MD5Util.md5Encode(newPw));
        params.put("again_password", MD5Util.md5Encode(againPw));
        ApiClient.post("/user/password", params, LoginResultBean.class, callback);
    }

    /**
     * @param type "login" or "bind"
     */
    public static void sendVerifyCode(Activity activity, String phone, String type, NetCallback<BaseResponse> callback) {
        ProgressDialogUtil.getInstance().show(activity);
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", type);
        ApiClient.post("/sms/send", params, BaseResponse.class, callback);
    }

    /**
     * No Activity is passed, so no spinner is shown; the request body is an empty map.
     */
    public static void queryUserInfo(NetCallback<QueryUserInfoBean> callback) {
        ApiClient.post("/user/info", new HashMap<>(), QueryUserInfoBean.class, callback);
    }

    /**
     * Real-name certification with the name and ID number.
     */
    public static void certification(Activity activity, String name, String idNumber, NetCallback<QueryUserInfoBean> callback) {
        ProgressDialogUtil.getInstance().show(activity);
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("id_number", idNumber);
        ApiClient.post("/user/cert", params, QueryUserInfoBean.class, callback);
    }

    /**
     * Binds the phone with the code sent to it (sendVerifyCode type "bind").
     */
    public static void bindPhone(Activity activity, String phone, String code, NetCallback<BaseResponse> callback) {
        ProgressDialogUtil.getInstance().show(activity);
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        ApiClient.post("/user/bind_phone", params, BaseResponse.class, callback);
    }

    public static void loginWithToken(String token, NetCallback<LoginResultBean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        ApiClient.post("/login/token", params, LoginResultBean.class, callback);
    }

    /**
     * Saves the fresh user record from the backend.
     */
    public static void refreshUserInfo() {
        // The token is captured before the request, so the reply can be matched against the
        // session that asked for it.
        final String token = MMKVUtils.getToken();
        ApiClient.post("/user/refresh", new HashMap<>(), LoginResultBean.class, new NetCallback<LoginResultBean>() {
            @Override
            public void onSuccess(LoginResultBean bean) {
                // logged out or switched meanwhile
                if (bean.data == null || !token.equals(MMKVUtils.getToken())) return;
                // The record is saved only when the reply carries data and the stored token still
                // equals the one captured above.
                MMKVUtils.saveUserInfo(bean.data);
            }
        });
    }

    /**
     * Ends the session on the backend, then logs out with the given type.
     */
    public static void switchAccount(int logoutType) {
        ApiClient.post("/login/logout", new HashMap<>(), BaseResponse.class, new NetCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Logout runs on both success and error, so a failed backend call still logs the
                // player out locally.
                LoginManager.performLogout(logoutType);
            }

            @Override
            public void onError(ApiError error) {
                LoginManager.performLogout(logoutType);
            }
        });
    }

    /**
     * Newer version than the app: the update dialog; none: the game is ready for notices;
     * request failed: the retry dialog.
     */
    public static void checkVersion() {
        Map<String, Object> params = new HashMap<>();
        params.put("version_name", Kits.Package.getVersionName());
        ApiClient.post("/version", params, CheckVersionBean.class, new NetCallback<CheckVersionBean>() {
            @Override
            public void onSuccess(CheckVersionBean bean) {
                super.onSuccess(bean);
                CheckVersionBean.DataBean data = bean.data;
                // A null data or a remote version that is not higher lets the game go on. For
                // example, remote "1.2.10" against local "1.2.9" differs at the third part, 10 >
                // 9, so the update dialog opens.
                if (data != null && isNewer(data.version_name, Kits.Package.getVersionName())) {
                    VersionUpdateDialog.showUpdate(data);
                } else {
                    NoticeDialog.markGameReady();
                }
            }

            @Override
            public void onError(ApiError error) {
                super.handleError(error, false);
                // The retry dialog is shown for any error, after the base class has handled it.
                new VersionCheckDialog().showVersionCheckDialog();
            }
        });
    }

    /**
     * Loads the notices once per login and shows the first.
     */
    public static void requestNotice() {
        // The flag is set before the request and this method clears it only on error, so after a
        // successful load later calls return at once.
        if (NoticeDialog.isChecking) return;
        NoticeDialog.isChecking = true;
        ApiClient.post("/notice", new HashMap<>(), NoticeBean.class, new NetCallback<NoticeBean>() {
            @Override
            public void onSuccess(NoticeBean bean) {
                NoticeDialog.noticeList = bean.data;
                NoticeDialog.noticeIndex = 0;
                // A null or empty list leaves isPendingNotice false, so showNextPopup goes
                // straight to the ranking banners.
                NoticeDialog.isPendingNotice = !Kits.Empty.check(bean.data);
                showNextPopup();
            }

            @Override
            public void onError(ApiError error) {
                NoticeDialog.isChecking = false;
                super.handleError(error, false);
            }
        });
    }

    /**
     * The next notice, and when they are done the ranking banners.
     * Called on each notice's dismissal: a notice's own click may already have shown the next
     * notice or the web dialog, which carries the chain on (FloatBallHelper resumes it).
     */
    public static void showNextPopup() {
        List<NoticeBean.DataBean> notices = NoticeDialog.noticeList;
        // The notice branch runs only while notices are pending, the list is non-empty and the
        // index is still inside it.
        if (NoticeDialog.isPendingNotice && !Kits.Empty.check(notices) && NoticeDialog.noticeIndex < notices.size()) {
            // If the current notice is already up, or the web dialog is, nothing more is shown
            // now. That dialog's dismissal calls back here.
            if (notices.get(NoticeDialog.noticeIndex).isShow || isWebDialogShowing()) return;
            // The index is read again after showNoticeAt. Once it reaches the list's size, the
            // notices are finished and the code falls through to the banners.
            NoticeDialog.showNoticeAt(NoticeDialog.noticeIndex);
            // shown, or waiting: its dismissal comes back here
            if (NoticeDialog.noticeIndex < notices.size()) return;
        }
        // Clearing the flag makes later calls skip the notice branch and go straight to ranking.
        NoticeDialog.isPendingNotice = false;
        requestRanking();
    }

    // Loads the ranking banners once per login and shows the first
    private static void requestRanking() {
        // The method skips when banners are already requested or showing, or when there is no
        // token. The flag is set before the request and reset only on error.
        if (RankBannerDialog.bannerShowing || Kits.Empty.check(MMKVUtils.getToken())) return;
        RankBannerDialog.bannerShowing = true;
        ApiClient.post("/ranking", new HashMap<>(), RankingBean.class, new NetCallback<RankingBean>() {
            @Override
            public void onSuccess(RankingBean bean) {
                // The banners are stored even while the web dialog is up, so they are ready when
                // it closes.
                RankBannerDialog.rankingBanners = bean.data;
                // the web dialog shows the first banner on its dismissal
                if (!isWebDialogShowing()) RankBannerDialog.showRankBanner(0);
            }

            @Override
            public void onError(ApiError error) {
                RankBannerDialog.bannerShowing = false;
                super.handleError(error, false);
            }
        });
    }

    private static boolean isWebDialogShowing() {
        WebView webView = FloatBallHelper.get().webView;
        // View.isShown is true only when the view and all its ancestors are visible and it is
        // attached to a window.
        return webView != null && webView.isShown();
    }

    /**
     * Creates the order on the backend and pays it the payType's way.
     */
    public static void pay(String payType, PayData payData) {
        // The pay type is stored on payData before the order request, so later steps can read it
        // from payData.
        payData.setPayType(payType);
        Map<String, Object> params = new HashMap<>();
        params.put("pay_type", payType);
        params.put("order_num", payData.orderNum);
        params.put("goods_id", payData.goodsId);
        params.put("goods_name", payData.goodsName);
        params.put("goods_type", payData.goodsType);
        params.put("goods_num", payData.goodsNum);
        params.put("amount", payData.amount);
        params.put("amount_unit", payData.amount_unit);
        params.put("site_uid", payData.site_uid);
        params.put("notify_url", payData.notify_url);
        params.put("ext", payData.ext);
        params.put("extras_params", payData.extras_params);
        params.put("is_h5", payData.isH5());
        ApiClient.post("/pay/order", params, PayResultBean.class, new NetCallback<PayResultBean>() {
            @Override
            public void onSuccess(PayResultBean bean) {
                super.onSuccess(bean);
                PayResultBean.DataBean data = bean.data;
                // The backend's ORDER_NO becomes payData's SDK order number, the value
                // queryIndentStatus takes.
                payData.setSdkOrderNum(data.ORDER_NO);
                // Arrow cases do not fall through. Any other pay type creates the order and then
                // does nothing.
                switch (payType) {
                    case Constants.PayType.PAY_ALIPAY -> PayManager.startPay(data, payData);
                    case Constants.PayType.PAY_WEIXIN -> {
                        // kept until paid, queried again after the next login
                        MMKVUtils.savePayIndent(payData);
                        Kits.App.openBrowser(AwSDK.mActivity, data.pay_url);
                        // The status query dialog opens after the browser launch and is given the
                        // same payData that was saved above.
                        new PayQueryDialog().showPayDialog(payData);
                    }
                    case Constants.PayType.PAY_PC -> {
                        // the backend has taken the coins
                        ChannelConfig.reportPay(payData);
                        // H5 games see the result by reloading the float ball's web view. Native
                        // games are told through AwSDKNotifier with the game's order number and
                        // the backend's order number.
                        if (payData.isH5()) {
                            FloatBallHelper.get().webViewReLoad();
                        } else {
                            AwSDKNotifier.paySuccessListener(payData.orderNum, data.ORDER_NO, payType);
                        }
                    }
                    default -> { }
                }
            }
        });
    }

    /**
     * The player's coin balance and the good's coin price, then the coin pay dialog.
     */
    public static void requestPcPay(PayData payData) {
        Map<String, Object> params = new HashMap<>();
        params.put("goods_id", payData.goodsId);
        params.put("amount", payData.amount);
        ApiClient.post("/pay/coin", params, PayResultBean.class, new NetCallback<PayResultBean>() {
            @Override
            public void onSuccess(PayResultBean bean) {
                super.onSuccess(bean);
                // Balance and price are set as statics on PcPayDialog before showPcPay, which runs
                // after them.
                PcPayDialog.platformBalance = bean.data.balance;
                PcPayDialog.pcCoin = bean.data.price;
                PcPayDialog.showPcPay(payData);
            }
        });
    }

    public static void queryIndentStatus(String sdkOrderNum, NetCallback<IndentStatusBean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_no", sdkOrderNum);
        ApiClient.post("/pay/status", params, IndentStatusBean.class, callback);
    }

    /**
     * Loads the rolling messages into RollMsgView.
     *
     * @param show true: show the rolling bar when a message is open, else hide it
     */
    public static void queryRollMessage(boolean show) {
        ApiClient.post("/roll/msg", new HashMap<>(), RollMsgBean.class, new NetCallback<RollMsgBean>() {
            @Override
            public void onSuccess(RollMsgBean bean) {
                // The list is stored even when show is false; only the bar's visibility depends on
                // show.
                RollMsgView.notices = bean.data;
                if (!show) return;
                boolean open = false;
                // The bar opens when any message has is_close 0. For example, is_close values [1,
                // 0] show it, [1, 1] hide it, and a null or empty list hides it.
                if (!Kits.Empty.check(bean.data)) {
                    for (PushNoticeData data : bean.data) {
                        if (data.is_close == 0) {
                            open = true;
                            break;
                        }
                    }
                }
                if (open) {
                    RollMessageManager.getInstance().show(true);
                } else {
                    RollMessageManager.getInstance().hide();
                }
            }
        });
    }

    public static void requestWx(Activity activity, String action) {
        // The short form sends null appid, path and ext_data, and a mini_env of 0.
        requestWx(activity, action, null, null, null, 0);
    }

    /**
     * WeChat actions done by the backend ("authorize", "start_mini_program"): its answer is shown.
     */
    public static void requestWx(Activity activity, String action, String appid, String path, String extData, int miniEnv) {
        ProgressDialogUtil.getInstance().show(activity);
        Map<String, Object> params = new HashMap<>();
        params.put("action", action);
        params.put("appid", appid);
        params.put("path", path);
        params.put("ext_data", extData);
        params.put("mini_env", miniEnv);
        ApiClient.post("/wx", params, BaseResponse.class, new NetCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                super.onSuccess(response);
                // Only a non-empty backend message is toasted.
                if (!Kits.Empty.check(response.msg)) ToastUtil.toast(response.msg);
            }
        });
    }

    /**
     * Sends the saved events as one batch; the backend's accepting it drops them, else they stay for the next try.
     */
    public static void uploadEvents() {
        List<EventData.EventsBean> events = MMKVUtils.getEventDataList();
        // With no saved events, no request is made.
        if (events.isEmpty()) return;
        EventData data = new EventData();
        data.events = events;
        // An empty channel id is sent as "0".
        data.channel_id = Kits.Empty.check(ChannelConfig.channelId) ? "0" : ChannelConfig.channelId;
        // The IMEI is used when present, otherwise the OAID.
        data.device_id = !Kits.Empty.check(Constants.IMEI) ? Constants.IMEI : Constants.OAID;
        Map<String, Object> params = new HashMap<>();
        // unique_id, network_type, app_ver and timezone come from the new EventData as
        // constructed; only events, channel_id and device_id are set here.
        params.put("unique_id", data.unique_id);
        params.put("channel_id", data.channel_id);
        params.put("device_id", data.device_id);
        params.put("network_type", data.network_type);
        params.put("app_ver", data.app_ver);
        params.put("timezone", data.timezone);
        params.put("events", data.events);
        // ApiCallback is used instead of NetCallback, and no onError is overridden here, so a
        // failed upload leaves the events stored for the next call.
        ApiClient.post("/events", params, BaseResponse.class, new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Only the count that was sent is passed to clearEventData, not a clear-all.
                MMKVUtils.clearEventData(events.size());
            }
        });
    }

    // true when remote is a higher dotted version than local
    private static boolean isNewer(String remote, String local) {
        // String.valueOf turns a null version into "null", which versionPart reads as 0.
        String[] r = String.valueOf(remote).split("\\.");
        String[] l = String.valueOf(local).split("\\.");
        // The loop runs to the longer length and treats missing parts as 0, so "1.2" against
        // "1.2.0" is equal and returns false.
        for (int i = 0; i < Math.max(r.length, l.length); i++) {
            int a = i < r.length ? versionPart(r[i]) : 0;
            int b = i < l.length ? versionPart(l[i]) : 0;
            // The first differing part decides. For example, "2.0" against "1.9" gives 2 > 1, so
            // true.
            if (a != b) return a > b;
        }
        return false;
    }

    private static int versionPart(String s) {
        // Every non-digit is dropped before parsing. For example, "3-beta" gives 3, "rc" gives 0,
        // and "2a1" gives 21.
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * Rolling messages response.
     */
    public static class RollMsgBean extends BaseResponse {
        /**
         * Each message carries is_close, which queryRollMessage reads to decide whether to show
         * the bar.
         */
        public List<PushNoticeData> data;
    }
}
