/*
 * Holds the SDK's process-wide state as static mutable fields, plus groups of fixed string and int
 * keys in nested interfaces. Any code in the process can reassign the fields. AwSDKNotifier, for
 * example, reads IMEI, IMEI2 and OAID when it delivers device codes. Most fields are volatile, so
 * a write on one thread is visible to reads on another. Volatile covers only the field reference,
 * though: the lists are plain ArrayLists whose contents get no such guarantee. String fields
 * mostly start as empty strings, but IS_SWITCH_IP, KEFU_MENU_URL, LOGO_RES and the boxed
 * IS_AGREE_POLICY start as null.
 */
package com.beldano.sdk;

import com.beldano.sdk.bean.SdkConfigBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Constants {
    //是否是横屏
    public static volatile boolean IS_LANDSCAPE = true;
    public static volatile boolean IS_HOLIDAY;//当前是否是节假日
    public static volatile boolean IS_WINDOW_FOCUS_CHANGED;//是否改变窗口焦点
    public static volatile boolean IS_FAST_LOGIN_SUCCESS_TIME;//是否是一键登录逻辑
    public static volatile boolean OAID_IS_RANDOM_CREATE;
    /**
     * The lists start empty rather than null, so iterating them before they are filled yields
     * nothing instead of throwing.
     */
    public static volatile List<String> LOGIN_TYPE_LIST1 = new ArrayList<>();
    public static volatile List<String> LOGIN_TYPE_LIST2 = new ArrayList<>();
    public static volatile List<String> PAY_TYPE_LIST = new ArrayList<>();
    public static volatile boolean IS_SHOW_SERVICE_DIALOG;//是否显示联系客服弹出框
    public static volatile boolean IS_SHOW_FIRST_START_DIALOG;
    public static volatile boolean IS_ENTER_GAME_MAIN;//是否进入了游戏主界面
    public static volatile boolean IS_TD;//渠道是否是TD
    /**
     * The boxed Boolean allows three states: null before any answer is stored, then TRUE or FALSE.
     * Unboxing it while it is still null throws NullPointerException.
     */
    public static volatile Boolean IS_AGREE_POLICY;//是否同意隐私协议的
    public static String LOGO_RES;//LOGO
    public static volatile String APP_ID = "";
    public static volatile String APP_KEY = "";
    public static volatile String REPORT_GAME_ID = "";
    public static volatile String ADID = "";
    /**
     * Empty-string defaults mean a device identifier that was never obtained reaches notifyIMEI or
     * notifyOAId as "" rather than null.
     */
    public static volatile String IMEI = "";
    public static volatile String IMEI2 = "";
    public static volatile String OAID = "";
    /**
     * Unlike its neighbours, this String has no initializer and stays null until assigned.
     */
    public static volatile String IS_SWITCH_IP;
    public static volatile String IPV4 = "";
    public static volatile String IPV6 = "";
    /**
     * These limit, guide and proportion fields have no initializer, so they read as Java's default
     * 0 until assigned.
     */
    public static volatile int WORKDAY_LIMIT;
    public static volatile int HOLIDAY_LIMIT;
    public static volatile int EXP_LIMIT;
    public static volatile int EXPIRE_GUIDE;
    public static volatile int REG_REPORT_PROPORTION;
    public static volatile int PAY_REPORT_PROPORTION;
    public static volatile int ACTIVATE_REPORT_PROPORTION;
    public static volatile int SINCE_RETURN_PERIOD;
    /**
     * These three channel numbers are the only int fields with non-zero defaults; being ordinary
     * volatile fields, they can still be replaced at runtime.
     */
    public static volatile int WX_PAY_CHANNEL_NO = 431;
    public static volatile int ALI_PAY_CHANNEL_NO = 265;
    public static volatile int PC_PAY_CHANNEL_NO = 792;

    /**
     * KEFU_BEAN and CONFIG_AD_IDS are null until assigned, unlike LINK_DATA_LIST, which starts as
     * an empty list.
     */
    public static volatile SdkConfigBean.DataBean.KefuBean KEFU_BEAN;
    public static volatile HashMap<String, String> CONFIG_AD_IDS;
    public static volatile List<SdkConfigBean.DataBean.LinkBean> LINK_DATA_LIST = new ArrayList<>();

    public static volatile String AGREEMENT_URL = "";
    public static volatile String PRIVACY_URL = "";

    public static volatile String CHILDREN_URL = "";
    public static volatile String PC_CHARGE_MENU = "";//PC充值地址
    /**
     * KEFU_MENU_URL has no initializer, so it is null rather than "" until assigned, unlike the
     * URL fields around it.
     */
    public static volatile String KEFU_MENU_URL;
    public static volatile String PHONE_ONE_KEY_SECRET = "";//一键登录SECRET
    public static volatile String NAME_AUTH_STRATEGY = "";
    public static volatile String CHANGE_TYPE = "";
    public static volatile String GIFT_CODE = "";//礼品码
    public static volatile String GIFT_IMG_URL = "";//礼品码二维码
    public static volatile String WX_APP_ID = "";

    /**
     * VERSION_NAME and VERSION_CODE must change together: "3.0.1" corresponds to 301 by dropping
     * the dots.
     */
    public interface SDKVersionName {
        //SDKVersionName.VERSION_NAME即为您所需的 `版本号` 版本名
        String VERSION_NAME = "3.0.1";
        //SDKVersionName.VERSION_CODE 即为对应的 `版本代码` 版本号 与 VERSION_NAME 一一对应。
        int VERSION_CODE = 301;
    }

    /**
     * 登录方式
     */
    public interface LoginType {

        //手机号密码登录
        String LOGIN_PHONE_PWD = "LOGIN_PHONE_PWD";
        //token登录
        String LOGIN_TOKEN = "LOGIN_TOKEN";
        //游客登录
        String LOGIN_VISITOR = "LOGIN_VISITOR";
        //微信登录
        String LOGIN_WEIXIN = "LOGIN_WEIXIN";
        //账号登录
        String LOGIN_USER = "LOGIN_USER";
        //一键登录
        String LOGIN_ONEKEY = "LOGIN_ONEKEY";
        //手机号登录
        String LOGIN_PHONE = "LOGIN_PHONE";
    }

    /**
     * 退出方式
     */
    public interface LogoutType {
        /**
         * These codes reach the game through AwSDKNotifier.notifyUserInfo, which passes them to
         * onLogout when userBean is null; for example, NEED_RELOGIN arrives as 2.
         */
        int SWITCH_ACCOUNT = 1;//切换账号
        int NEED_RELOGIN = 2;//凭证异常需要重新登陆
        int SCREEN_TIME = 3;//青少年和防沉迷时段退出
        int FROM_GAME = 4;//游戏直接退出结束了
    }

    /**
     * Each value equals its constant name, e.g. PAY_PC is "PAY_PC", so the stored string reads the
     * same as the code that refers to it.
     */
    public interface PayType {

        //微信支付
        String PAY_WEIXIN = "PAY_WEIXIN";
        //支付宝
        String PAY_ALIPAY = "PAY_ALIPAY";
        //pc
        String PAY_PC = "PAY_PC";
    }


    /**
     * Values use dots for sys.* events and underscores for app_* events. Key names do not always
     * mirror values: APP_SHOW_PAY maps to "app_pay_window_show" and APP_CLOSE_PAY to
     * "app_pay_window_close", so matching a logged event to its key needs the value, not the name.
     */
    public interface EventKey {
        //启动
        String SYS_STARTUP = "sys.startup";

        //异常上报
        String SYS_EXCEPTION = "sys.exception";

        //首次启动
        String SYS_STARTUP_FIRST = "sys.startup.first";

        //开屏
        String APP_OPEN_ADV = "app_open_adv";

        //注册
        String APP_REGISTER_ACCOUNT = "app_register_account";

        //帐号登陆
        String APP_LOGIN_ACCOUNT = "app_login_account";

        //手机登陆
        String APP_LOGIN_PHONE = "app_login_phone";

        //快速登陆
        String APP_LOGIN_FAST = "app_login_fast";

        //微信登陆
        String APP_LOGIN_WECHAT = "app_login_wechat";

        //渠道金额上报失败
        String APP_CHANNEL_AMOUNT_REPORT_FAILED = "app_channel_amount_report_failed";

        //充值开始
        String APP_PAY_START = "app_pay_start";

        //充值成功回调
        String APP_PAY_OK = "app_pay_ok";

        //充值失败
        String APP_PAY_FAILED = "app_pay_failed";

        //实名制开始
        String APP_REALNAME_START = "app_realname_start";

        //实名制打开
        String APP_REALNAME_OPEN = "app_realname_open";

        //实名制选择按钮
        String APP_REALNAME_SWITCH = "app_realname_switch";

        //实名制离开
        String APP_REALNAME_EXIT = "app_realname_exit";

        //显示弹窗
        String APP_SHOW_BANNER = "app_show_banner";

        //弹窗点击红点动作
        String APP_CLICK_BANNER_RED = "app_click_banner_red";

        //弹窗关闭
        String APP_CLICK_BANNER_CLOSE = "app_click_banner_close";

        //公告
        String APP_BANNER_NOTICE = "app_banner_notice";

        //显示公告
        String APP_SHOW_BANNER_NOTICE = "app_show_banner_notice";

        //弹窗排行榜
        String APP_BANNER_RANK = "app_banner_rank";

        /**
         * Shown-event counterpart to APP_BANNER_RANK, following the app_show_ prefix used by
         * APP_SHOW_BANNER and APP_SHOW_BANNER_NOTICE.
         */
        String APP_SHOW_BANNER_RANK = "app_show_banner_rank";

        //更新开始
        String APP_UPDATE_START = "app_update_start";

        //显示协议与隐私弹窗
        String APP_SHOW_AGREEMENT_PRIVACY = "app_show_agreement_privacy";

        //点击同意协议与隐私弹窗
        String APP_CLICK_AGREE_AGREEMENT_PRIVACY = "app_click_agree_agreement_privacy";

        //点击协议与隐私弹窗界面内用户协议查看键
        String APP_AGREEMENT_PRIVACY_CLICK_AGREE = "app_agreement_privacy_click_agree";

        //协议与隐私弹窗_拒绝、退出游戏
        String APP_AGREEMENT_PRIVACY_CLICK_REJECT = "app_agreement_privacy_click_reject";

        //协议与隐私弹窗_首次点击同意
        String APP_AGREEMENT_FIRST_AGREE = "app_agreement_first_agree";

        //更新弹窗显示
        String APP_UPDATE_SHOW = "app_update_show";

        //更新弹窗中的查看信息操作
        String APP_UPDATE_CLICK_SHOW_MSG = "app_update_click_show_msg";

        //更新弹窗取消
        String APP_UPDATE_CANCEL = "app_update_cancel";

        //弹窗点击开始咨询
        String APP_UPDATE_CLICK_START_CONSULT = "app_update_click_start_consult";

        //显示绑定手机
        String APP_SHOW_BIND_PHONE = "app_show_bind_phone";

        //支付弹窗展示
        String APP_SHOW_PAY = "app_pay_window_show";

        //支付弹窗关闭
        String APP_CLOSE_PAY = "app_pay_window_close";

        //点击滚动消息
        String APP_CLICK_ROLL_MSG = "app_click_roll_msg";

        //关闭滚动消息
        String APP_CLOSE_ROLL_MSG = "app_close_roll_msg";

        //显示挽留
        String APP_SHOW_RETAIN = "app_show_retain";

        //关闭挽留
        String APP_CLOSE_RETAIN = "app_close_retain";

        //点击浮标
        String APP_CLICK_FLOAT_BALL = "app_click_float_ball";

        //用户确认支付
        String APP_PAY_USER_OK = "app_pay_user_ok";

        //用户取消支付
        String APP_PAY_USER_CANCEL = "app_pay_user_cancel";

        //点击联系客服
        String APP_CONTACT_SERVICE = "app_contact_service";
    }

    /**
     * 菜单类型
     * activity：活动赚钱，rank：排行榜，share：分享, redpacket：红包，my：我的，gift：礼包，more：更多
     */
    public interface MenuType {

        /**
         * The lower-case values named in the interface comment come first; SERVICES, ACMY and
         * COMMUNITY are extra values that comment does not list.
         */
        String ACTIVITY = "activity";
        String RANK = "rank";
        String SHARE = "share";
        String REDPACKET = "redpacket";
        String MY = "my";
        String GIFT = "gift";
        String MORE = "more";

        String SERVICES = "services";//客服
        String ACMY = "acmy";

        String COMMUNITY = "community";//社区

    }

    /**
     * 分享类型
     */
    public interface ShareType {
        /**
         * Share targets are lower-case strings, distinct from the upper-case LoginType and PayType
         * values, so "weixin" here never equals "LOGIN_WEIXIN" or "PAY_WEIXIN".
         */
        String QQ = "qq";
        String WEIXIN = "weixin";
        String WEIBO = "weibo";
    }

    //用户的协议和隐私
    public interface AgreementType {

        /**
         * The values are upper-case copies of their names; this class itself ties them to nothing,
         * including the AGREEMENT_URL, PRIVACY_URL and CHILDREN_URL fields.
         */
        String AGREEMENT = "AGREEMENT";
        String PRIVACY = "PRIVACY";
        String CHILDREN = "CHILDREN";
    }
}
