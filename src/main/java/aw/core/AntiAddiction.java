/*
 * Tracks the signed-in user's real-name certification and play time, and schedules the tasks that
 * ask for certification or show play-limit hints. refreshAuthState is the hub. It cancels whatever
 * task the shared limitTask field holds, reads the cached user, and then, by certification and
 * Constants.NAME_AUTH_STRATEGY, calls handleGovLimit, scheduleLimitCheck or scheduleLimitTimer,
 * each of which may store a new task in limitTask. queryAuthInfo asks the server for the account
 * state. When it is certified, saveAuthInfo updates the cached user and calls refreshAuthState
 * again, which cancels the certification polling.
 */
package aw.core;

import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.QueryUserInfoBean;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import api.AccountApi;
import app.dialog.NetCallback;
import app.popup.AccountHelper;
import app.popup.BannerGuard;
import app.popup.VersionUpdateDialog;
import net.ApiError;

/**
 * 防沉迷与认证状态管理。
 */
public class AntiAddiction {

    /**
     * Handle of the pending check or hint task. refreshAuthState cancels and nulls it before
     * deciding what to schedule; volatile so scheduler threads and callers see the latest handle.
     */
    public static volatile ScheduledFuture<?> limitTask;

    /**
     * 暂存实名认证结果。
     */
    public static void saveAuthInfo(int is_adult, int sex, int age, String birth_date, int left_play_time, String msg) {
        LoginResultBean.DataBean user = MMKVUtils.getUserInfo();
        if (user != null) {
            // Both values are in seconds, so logging in at 1000 and certifying at 1600 adds 600
            // seconds to the stored online time.
            long time = System.currentTimeMillis() / 1000 - LoginManager.loginTime;
            user.online_time += time;
            user.is_cert = "1";
            user.is_adult = is_adult;
            user.sex = sex;
            user.age = age;
            user.birth_date = birth_date;
            user.left_play_time = left_play_time;
            user.msg = msg;
            MMKVUtils.saveUserInfo(user);
            // Runs after saving because refreshAuthState reads the user back from storage to
            // choose the next task.
            AntiAddiction.refreshAuthState();
        }
    }

    /**
     * 延迟任务检测时间段内实名认证是否完成
     */
    public static void scheduleLimitTimer(int limit) {
        // Seconds of uncertified play left: EXP_LIMIT minus the online time passed in. With
        // EXP_LIMIT 3600 and limit 3580, delay is 20, which is 30 or less, so the account page
        // opens now and the first query waits EXPIRE_GUIDE seconds.
        int delay = Constants.EXP_LIMIT - limit;
        boolean needLogin = false;
        if (delay <= 30) {// 剩余时间不足30秒
            needLogin = true;
            delay = Constants.EXPIRE_GUIDE;
            AccountHelper.showAccountPage();
        }
        // With a guide interval of 30 seconds or less, nothing repeats: a single query is
        // scheduled, and only when the account page was not just opened. Otherwise a query repeats
        // every EXPIRE_GUIDE seconds after the first delay.
        if (Constants.EXPIRE_GUIDE <= 30) {
            // 间隔不超过30秒时只安排一次查询
            if (!needLogin) {
                VersionUpdateDialog.startCheckVersion();
                limitTask = AppExecutors.getInstance().scheduledExecutor().schedule(AntiAddiction::queryAuthInfo, delay, TimeUnit.SECONDS);
            }
        } else {
            if (!needLogin) {
                VersionUpdateDialog.startCheckVersion();
            }
            // Keeps polling until refreshAuthState cancels it, for example through saveAuthInfo
            // once certification succeeds.
            limitTask = AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(AntiAddiction::queryAuthInfo, delay, Constants.EXPIRE_GUIDE, TimeUnit.SECONDS);
        }
    }

    /**
     * 显示防沉迷提示
     */
    public static void showIndulgeHint() {
        BannerGuard.showHint(ResourceUtil.getString("aw_indulge_hint"));
    }

    /**
     * 根据认证数据决定是否阻断
     */
    public static void refreshAuthState() {
        // cancel(true) also interrupts the task if it is running at that moment.
        if (limitTask != null) {
            limitTask.cancel(true);
            limitTask = null;
        }
        LoginResultBean.DataBean us = MMKVUtils.getUserInfo();
        if (us == null) {
            return;
        }
        // A certified adult gets only a version check and no timer, because the method returns
        // here.
        if (us.is_cert.equals("1")) {
            AwSDKNotifier.notifyAuth(us.is_adult, us.sex, us.age, us.birth_date);
            if (us.is_adult == 1) { //已实名成年，检查更新
                VersionUpdateDialog.startCheckVersion();
                return;
            }
        }

        int online_time = us.online_time;
        LogTool.e("\u5f53\u5929\u5728\u7ebf\u65f6\u95f4online_time:" + online_time);
        // Certified minors under GOV follow the server's left_play_time. Certified minors under
        // NORMAL follow the daily limit. Uncertified users under any strategy get certification
        // polling. Certified minors under other strategies get no task.
        switch (Constants.NAME_AUTH_STRATEGY) {
            case "GOV", "NORMAL" -> {
                boolean hadAccCert = us.is_cert.equals("1");
                if (hadAccCert) {
                    if (Constants.NAME_AUTH_STRATEGY.equals("GOV")) {
                        //已实名，按剩余游戏时间提示
                        handleGovLimit(us.is_adult, us.left_play_time, us.msg, true);
                    } else {
                        scheduleLimitCheck(online_time);
                    }
                } else {
                    scheduleLimitTimer(online_time);
                }
            }
            // LOWFREQ、DEFAULT 及其它策略
            default -> {
                if (!us.is_cert.equals("1")) {
                    scheduleLimitTimer(online_time);
                }
            }
        }
    }

    /**
     * 查询认证信息
     */
    public static void queryAuthInfo() {
        // Without a token no request is sent. A fixed-delay task still runs again at its next
        // interval.
        if (Kits.Empty.check(MMKVUtils.getToken())) {
            return;
        }
        AccountApi.queryUserInfo(new NetCallback<>() {
            @Override
            public void onSuccess(QueryUserInfoBean entity) {
                // Only is_cert == 1 counts as certified. A null body, null data or any other value
                // reopens the account page.
                if (entity != null && entity.data != null && entity.data.is_cert == 1) {
                    QueryUserInfoBean.DataBean data = entity.data;
                    AntiAddiction.saveAuthInfo(data.is_adult, data.sex, data.age, data.birth_date, data.left_play_time, data.msg);
                } else {
                    AccountHelper.showAccountPage();
                }
            }

            @Override
            public void onError(ApiError error) {
                // Failures go to the shared callback handling, and nothing is rescheduled from
                // here.
                super.handleError(error, false);
            }
        });
    }

    /**
     * 处理GOV防沉迷策略。
     */
    public static boolean handleGovLimit(int isAdult, int leftPlayTime, String msg, boolean checkVersion) {
        // Returns true only when the limit hint is shown immediately. Adults, and any strategy
        // other than GOV, return false and do nothing.
        if (isAdult == 1 || !Constants.NAME_AUTH_STRATEGY.equals("GOV")) return false;
        // With under 30 seconds left, the message shows now. Otherwise it shows after leftPlayTime
        // seconds, so 1800 means a hint in 30 minutes.
        if (leftPlayTime < 30) {
            BannerGuard.showHint(msg);
            return true;
        }
        if (checkVersion) VersionUpdateDialog.startCheckVersion();
        limitTask = AppExecutors.getInstance().scheduledExecutor().schedule(() -> {
            BannerGuard.showHint(msg);
        }, leftPlayTime, TimeUnit.SECONDS);
        return false;
    }

    /**
     * 安排防沉迷提示。
     *
     * @param online_time 秒
     */
    public static void scheduleLimitCheck(int online_time) {
        // Allowed daily seconds depend on IS_HOLIDAY. With a limit of 5400, online time 5000
        // schedules the hint in 400 seconds, while 5390 leaves 10 and shows it immediately.
        int allowTimeSecond = Constants.IS_HOLIDAY ? Constants.HOLIDAY_LIMIT : Constants.WORKDAY_LIMIT;
        int delay = allowTimeSecond - online_time;
        if (delay <= 30) showIndulgeHint();
        else {
            VersionUpdateDialog.startCheckVersion();
            limitTask = AppExecutors.getInstance().scheduledExecutor().schedule(AntiAddiction::showIndulgeHint, delay, TimeUnit.SECONDS);
        }
    }
}
