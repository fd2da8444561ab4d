/*
 * Keeps one shared helper that shows a floating ball over the game activity and, on click, a
 * dialog hosting a WebView. The static fields act as shared configuration: URLs, show/close flags
 * and the half-screen size. init builds the ball hidden and inflates the dialog layout, and
 * showFloatBall makes the ball visible only after its gates pass. showWebDialog either reuses the
 * existing dialog and WebView or builds new ones. loadUrl appends the token, gravity and version
 * parameters before loading. Dismissing the dialog brings the ball back, then shows a pending
 * notice or the first banner not yet shown.
 */
package com.beldano.sdk.floatball;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ball.FloatBallManager;
import app.dialog.AwDialog;
import floatball.FloatBallView;
import app.popup.NoticeDialog;
import app.popup.RankBannerDialog;
import app.popup.SdkStatusFlags;

import aw.core.JsBridge;
import aw.core.LoginManager;
import aw.core.WebViewSettings;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.RankingBean;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SystemBarUtil;
import com.beldano.sdk.util.WebViewConfigUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮球及其Web弹窗，Dialog的方式实现
 */

public class FloatBallHelper {
    /**
     * Default page. Used by ball clicks, by getUrl when no key matches, and by refresh when the
     * current page is not an http URL.
     */
    public static volatile String FLOAT_URL;
    /**
     * Key/url pairs searched by getUrl.
     */
    public static volatile List<SdkConfigBean.DataBean.LinkBean> MENU_URL_LIST = new ArrayList<>();
    public static volatile String RANKING_URL;           //排行榜、通知链接
    public static volatile String NAME_AUTH_FLOAT_URL;   //实名认证成功，悬浮球链接


    /**
     * Null until init runs; showFloatBall calls init lazily.
     */
    public FloatBallView floatBall;
    /**
     * Set once in showFloatBall after SdkStatusFlags.isEnabled passes; later calls return before
     * reaching it.
     */
    public static volatile boolean isCheckShowBanner;
    public static volatile boolean isGameClose;   //针对游戏方是否要关闭悬浮球等隐私页面

    private static volatile FloatBallHelper mInstance;
    /**
     * Inflated dialog content. It is set to null whenever a fresh dialog must be built, so
     * showDialog re-inflates it.
     */
    private View dialogLayout;
    /**
     * Looked up inside the dialog layout. It is set to null after destroy, which sends
     * showWebDialog down the rebuild path.
     */
    public WebView webView;

    public static volatile boolean isFullScreen;//是否显示可变全屏按钮
    public static volatile boolean isClose;//是否关闭悬浮球等隐私页面

    /**
     * Filled by computeScreenSize and used by setLayoutFull to size the full-screen WebView.
     */
    private int mScreenWidth;//获得屏幕宽度
    private int mScreenHeight;//获得屏幕高度

    private AwDialog webDialog;  //显示悬浮球链接Dialog
    private ImageView ivRefresh, ivFullScreen;
    /**
     * Loaded once on first refresh and then reused.
     */
    private Animation refreshAnim;  //刷新动画

    private RelativeLayout rlStatusBar;//状态栏

    /**
     * Half-screen size in dp, converted to pixels with DensityUtil.dip2px.
     */
    public static volatile int fixedValue = 465;//半屏固定值

    /**
     * While false, init and showFloatBall only log and return.
     */
    public static volatile boolean isShowFloat;//是否显示悬浮球
    /**
     * Page reopened after a refresh.
     */
    private static String lastUrl;//记录上次打开的url
    /**
     * Set in showDialog to "left" or "bottom" and appended to every loaded URL.
     */
    public static volatile String gravityUrlParam;//浮球半屏位置参数
    /**
     * Lets a second FLOAT_URL load in a row reload the current page instead of building a new URL.
     */
    public static boolean isLastLoadFloatUrl; //上次加载的是否是浮球链接
    /**
     * Cleared by the first successful loadUrl. After that, ball clicks on an existing dialog keep
     * the current page.
     */
    private static boolean isFirstLoad = true;//是否首次加载链接

    /**
     * 私有化构造函数
     */
    private FloatBallHelper() {

    }

    /**
     * 单例模式创造实例对象
     *
     * @return 实例对象
     */
    public static FloatBallHelper get() {
        // Creates the instance on first call and returns the same one afterwards.
        if (mInstance == null) {
            synchronized (FloatBallHelper.class) {
                mInstance = new FloatBallHelper();
            }
        }
        return mInstance;
    }

    /**
     * 根据菜单key获取链接，无匹配时返回悬浮球链接
     */
    public static String getUrl(String type) {
        // Starts from FLOAT_URL. The loop does not break, so if several entries share the key, the
        // last one wins; entries with an empty key are skipped. For example, type "gift" with one
        // entry {gift, A} gives A, and no match gives FLOAT_URL.
        String url = FLOAT_URL;

        if (!Kits.Empty.check(MENU_URL_LIST)) {
            for (SdkConfigBean.DataBean.LinkBean linkBean : MENU_URL_LIST) {
                String key = linkBean.key;
                if (!Kits.Empty.check(key)) {
                    if (type.equals(key)) {
                        url = linkBean.url;
                    }
                }
            }
        }
        return url;
    }

    /**
     * 关闭悬浮球等隐私页面
     */
    public void closeAllFloat() {
        // Dismisses the dialog, hides the ball and releases FloatBallManager; unlike closeDialog,
        // it does not show the ball again.
        if (webDialog != null) {
            webDialog.dismiss();
        }
        hideFloatBall();
        FloatBallManager.getInstance().release();
    }

    /**
     * 关闭弹出框
     */
    private void closeDialog() {
        if (webDialog != null) {
            webDialog.dismiss();
        }
        // Brings the ball back after the user closes the dialog.
        showFloatBall();
    }

    public void finishFloatBall() {
        // Posted to the main looper because WebView must be destroyed on the UI thread. Setting
        // webView to null makes the next showWebDialog rebuild the dialog.
        MainLooper.getInstance().post(() -> {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            closeAllFloat();
        });
    }

    public ViewGroup.MarginLayoutParams getLayoutParams() {
        if (floatBall != null) {
            return floatBall.getMarginLayoutParams();
        }
        return null;
    }

    /**
     * 获得屏幕的高度和宽度
     */
    public void computeScreenSize(Activity activity) {
        // Prefers the SDK's Application and falls back to the activity's.
        Application mApplication = AwSDK.mApplication;
        //获得屏幕的高度和宽度 --> 支持横竖屏
        if (mApplication == null) mApplication = activity.getApplication();
        WindowManager windowManager = (WindowManager) mApplication.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        windowManager.getDefaultDisplay().getSize(outSize);
        mScreenWidth = outSize.x;
        mScreenHeight = outSize.y;
        // Width equal to height counts as portrait. For example, 2340x1080 is landscape.
        Constants.IS_LANDSCAPE = mScreenWidth > mScreenHeight;
    }

    /**
     * 隐藏悬浮球
     */
    public void hideFloatBall() {
        if (floatBall != null) {
            floatBall.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化悬浮球
     */
    public void init() {
        if (!isShowFloat) {
            LogTool.e("服务端控制，不显示悬浮球！");
            return;
        }

        Activity activity = AwSDK.mActivity;
        // Stops if the game activity is gone, leaving floatBall null.
        if (ContextUtil.isDestroy(activity)) return;

        // Must run before initDialogLayout, because IS_LANDSCAPE chooses the layout.
        computeScreenSize(activity);
        // A click records the click, stores an "app_click_float_ball" event and opens FLOAT_URL
        // with fromClick set to true.
        floatBall = new FloatBallView.FloatBallViewBuilder(activity, AwSDK.parentLayout).setOnClickListener(view -> {
            //点击悬浮球，弹出渠道搭建的webview
            MMKVUtils.setClickFloat();
            MMKVUtils.saveEventData("app_click_float_ball");
            showWebDialog(FLOAT_URL, true);
        }).build();
        // Built hidden; showFloatBall makes it visible.
        floatBall.setVisibility(View.GONE);
        initDialogLayout(activity);
    }

    /**
     * 初始化浮球需要显示的布局
     */
    public void initDialogLayout(Activity activity) {
        String layout = Constants.IS_LANDSCAPE ? "aw_floating_view_horizontal" : "aw_floating_view_vertical_bottom";
        // Inflated with no parent; it becomes the dialog content later.
        dialogLayout = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, layout), null);
    }

    /**
     * 显示悬浮球
     */
    public void showFloatBall() {
        if (!isShowFloat) {
            LogTool.e("服务端控制，不显示悬浮球！");
            return;
        }
        // The ball is shown only with a stored token, a valid session and neither close flag set.
        if (Kits.Empty.check(MMKVUtils.getToken())) return;
        if (!LoginManager.sessionValid) return;
        if (isClose || isGameClose) {
            return;
        }
        FloatBallManager.visible = true;
        FloatBallManager.getInstance().setVisible(false);
        // While the web dialog is showing or pending, the ball stays hidden.
        FloatBallHelper floatBallHelper = FloatBallHelper.get();
        if (floatBallHelper.webDialog != null) {
            if (floatBallHelper.webDialog.isShowing() || floatBallHelper.webDialog.pending) {
                return;
            }
        }
        // init can still leave floatBall null, for example when the activity is destroyed, hence
        // the second check.
        if (floatBall == null) {
            init();
        }
        if (floatBall != null) {
            floatBall.setVisibility(View.VISIBLE);
            floatBall.refresh();
        }
        if (!SdkStatusFlags.isEnabled) {
            return;
        }
        if (isCheckShowBanner) {
            return;
        }
        isCheckShowBanner = true;
    }

    /**
     * 显示加载Web页面
     */
    public void showWebDialog(final String url) {
        // Passive call: always loads the URL, even on a reused dialog.
        showWebDialog(url, false);
    }

    /**
     * 重新加载界面
     */
    public void webViewReLoad() {
        // Runs on the main looper. It swaps the token parameter for the current stored token
        // before loading the page again, and logs the URL with the token masked.
        MainLooper.getInstance().post(() -> {
            if (webView != null) {
                loadRefreshAnim();
                String url = webView.getUrl();
                url = Kits.changeParamForKey(url, "token", MMKVUtils.getToken());

                LogTool.e("ReLoad url:" + Kits.changeParamForKey(url, "token", "***"));
                webView.loadUrl(url);
            }
        });
    }

    /**
     * 显示加载Web页面
     *
     * @param url   url
     * @param fromClick 状态  true=主动点击时  false=被动调用时
     */
    public void showWebDialog(String url, final boolean fromClick) {
        //已经关闭，则不再唤起
        if (ContextUtil.isDestroy(AwSDK.mActivity)) return;

        MMKVUtils.isShowBannerDialog();

        // Reuse path, taken only when dialog, WebView and layout all exist. A ball click after the
        // first load just re-shows the dialog; any other call loads the URL.
        if (webDialog != null && webView != null && dialogLayout != null) {
            if (!webDialog.isShowing()) showDialog();

            if (fromClick && !isFirstLoad) {
                LogTool.w("点击悬浮球 && 非首次加载，不重新加载");
            } else {
                loadUrl(url);
            }
            return;
        }

        // Rebuild path: both are cleared so showDialog inflates a fresh layout and finds a new
        // WebView.
        webView = null;
        dialogLayout = null;
        showDialog(url, AwSDK.mActivity);
    }

    /**
     * 显示Web弹窗并隐藏悬浮球
     */
    private void showDialog() {
        // Showing the dialog and hiding the ball go together.
        if (webDialog != null) {
            webDialog.show();
        }
        hideFloatBall();
    }

    /**
     * 创建并显示Web弹窗
     */
    private void showDialog(String url, Activity activity) {
        // Landscape slides the dialog in from the start edge with the horizontal animation and
        // gravity "left"; portrait uses the bottom.
        int gravity = Constants.IS_LANDSCAPE ? Gravity.START : Gravity.BOTTOM;
        String animStyle = "dialog_anim_" + (Constants.IS_LANDSCAPE ? "horizontal" : "bottom");
        int anim = ResourceUtil.getStyleId(activity, animStyle);
        gravityUrlParam = Constants.IS_LANDSCAPE ? "left" : "bottom";

        if (dialogLayout == null) initDialogLayout(activity);

        final int iv_refresh = ResourceUtil.getId(activity, "iv_refresh");
        final int iv_full_screen = ResourceUtil.getId(activity, "iv_full_screen");

        // Full-size window, closed by an outside tap or by the float_layout view; closing that way
        // shows the ball again.
        webDialog = new AwDialog.Builder(activity, dialogLayout, getClass().getName()).setWindowAnimations(anim)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT).setWidth(ViewGroup.LayoutParams.MATCH_PARENT).setGravity(gravity).setCanceledOnTouchOutside(true).setClickListener(ResourceUtil.getId(activity, "float_layout"), v -> closeDialog()).setClickListener(iv_refresh, v -> {
                    //webView刷新
                    if (ClickUtils.isFastClick()) return;
                    // Refresh reopens the current page if it starts with "http", otherwise
                    // FLOAT_URL. It then destroys the WebView, drops layout and dialog, and
                    // rebuilds everything through this method.
                    lastUrl = FLOAT_URL;
                    if (webView != null) {
                        String currentUrl = webView.getUrl();
                        if (currentUrl != null && currentUrl.startsWith("http")) {
                            lastUrl = currentUrl;
                        }
                        webView.removeAllViews();
                        webView.destroy();
                        webView = null;
                    }
                    dialogLayout = null;

                    if (webDialog != null) {
                        webDialog.dismiss();
                        webDialog = null;
                    }
                    showDialog(lastUrl, activity);
                }).setClickListener(iv_full_screen, v -> {
                    //是否全屏按钮
                    ivFullScreen.setSelected(!ivFullScreen.isSelected());
                    setLayoutFull(ivFullScreen.isSelected());
                }).build();
        showDialog();

        ivRefresh = webDialog.findViewById(iv_refresh);
        rlStatusBar = webDialog.findViewById(ResourceUtil.getId(activity, "rl_status_bar"));

        ivFullScreen = webDialog.findViewById(iv_full_screen);
        ivFullScreen.setSelected(false);
        // The full-screen button is shown only when isFullScreen is on.
        ivFullScreen.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);

        webView = webDialog.findViewById(ResourceUtil.getId(activity, "web_game_view"));

        WebViewConfigUtil.setWebViewConfig(webView);
        WebViewSettings.apply(webView);
        // Exposes JsBridge to page scripts under the name "awsdk".
        webView.addJavascriptInterface(new JsBridge(activity), "awsdk");


        // On dismiss the ball returns. A pending notice takes priority and ends the handler.
        // Otherwise only the first banner whose isShow is false is shown.
        webDialog.setOnDismissListener(dialog -> {
            showFloatBall();

            boolean isPendingNotice = !Kits.Empty.check(NoticeDialog.noticeList) && NoticeDialog.isPendingNotice;
            if (isPendingNotice) {
                NoticeDialog.showNoticeAt(NoticeDialog.noticeIndex);
                return;
            }

            List<RankingBean.DataBean> bannerList = RankBannerDialog.rankingBanners;
            if (!Kits.Empty.check(bannerList)) {
                for (int i = 0; i < bannerList.size(); i++) {
                    RankingBean.DataBean dataBean = RankBannerDialog.rankingBanners.get(i);
                    if (dataBean != null && !dataBean.isShow) {
                        RankBannerDialog.showRankBanner(i);
                        break;
                    }
                }
            }
        });
        loadUrl(url);


    }

    /**
     * 切换全屏
     */
    private void setLayoutFull(boolean fullScreen) {
        // Does nothing unless isFullScreen is on. Landscape changes the width, portrait the
        // height. Full size is the screen minus the status-bar strip, for example 2000 − 100 =
        // 1900 px; otherwise it is 465 dp in pixels.
        if (isFullScreen) {
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            if (Constants.IS_LANDSCAPE) {
                layoutParams.width = fullScreen ? (mScreenWidth - rlStatusBar.getWidth()) : DensityUtil.dip2px(fixedValue);
            } else {
                layoutParams.height = fullScreen ? (mScreenHeight - rlStatusBar.getHeight()) : DensityUtil.dip2px(fixedValue);
            }
            webView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 加载刷新动态
     */
    private void loadRefreshAnim() {
        if (ivRefresh != null) {
            // Posted to the view so it runs on the UI thread; the animation is loaded on first use
            // only.
            ivRefresh.post(() -> {
                if (refreshAnim == null) {
                    Activity activity = AwSDK.mActivity;
                    refreshAnim = AnimationUtils.loadAnimation(activity, ResourceUtil.getAnimId(activity, "aw_anim_refresh"));
                }
                ivRefresh.startAnimation(refreshAnim);
            });
        }
    }

    /**
     * 加载的链接
     *
     * @param url 加载的链接
     */
    private void loadUrl(String url) {
        // A null WebView or empty URL returns before isFirstLoad is cleared.
        if (webView == null) {
            LogTool.e("webView is null !!!");
            return;
        }
        if (Kits.Empty.check(url)){
            LogTool.e("url is empty !!!");
            return;
        }
        isFirstLoad = false;
        // Loading FLOAT_URL twice in a row reloads whatever page the WebView now shows, and keeps
        // the flag unchanged.
        boolean isFloatUrl = url.equals(FLOAT_URL);
        if (isFloatUrl && isLastLoadFloatUrl) {
            String currentUrl = webView.getUrl();
            if (!Kits.Empty.check(currentUrl)) {
                LogTool.e("上次加载的是悬浮球，reload：" + Kits.changeParamForKey(currentUrl, "token", "***"));
                webView.reload();
                return;
            }
        }

        isLastLoadFloatUrl = isFloatUrl;

        // Adds "?" when missing, then "&" only if a parameter already exists. For example, "page"
        // becomes "page?token=T&gravity=bottom&standard=1&version_name=V", and "page?a=1" becomes
        // "page?a=1&token=T…".
        if (!url.contains("?")) {
            url += "?";
        }
        if (url.contains("=")) {
            url += "&token=";
        } else {
            url += "token=";
        }
        url += MMKVUtils.getToken()+"&gravity="+gravityUrlParam+"&standard=1&version_name=" + Constants.SDKVersionName.VERSION_NAME;
        webView.loadUrl(url);
        LogTool.e("url:" + Kits.changeParamForKey(url, "token", "***"));
        // Re-hides the system bars on both the activity and the dialog after each load.
        SystemBarUtil.hideBottomUIMenu(AwSDK.mActivity);
        SystemBarUtil.hideBottomUIMenu(webDialog);
    }
}
