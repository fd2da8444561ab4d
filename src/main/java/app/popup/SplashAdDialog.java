/*
 * Decides at startup whether to show a full-screen splash ad from the stored SDK config and, on
 * most paths, ends by starting login. With no config it shows a hint and the config-reload dialog
 * instead. With the ad disabled it marks the splash finished and starts login at once. Otherwise
 * the ad dialog's dismiss listener does the same, whether the dialog closes through the skip
 * button or through SplashTimingUtil, which receives the dialog and skip view.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.aw.bumptech.glide.Glide;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SplashTimingUtil;
import com.beldano.sdk.util.ToastUtil;

import aw.core.LoginManager;
import app.dialog.AwDialog;

/**
 * 开屏广告相关UI
 */
public class SplashAdDialog {
    public AwDialog dialog;
    /**
     * Static and volatile, so writes from the dismiss listener are visible across threads.
     */
    public static volatile boolean splashFinished;
    public static volatile boolean adLoaded;
    public static volatile boolean adShown;
    public static volatile boolean adClicked;

    public static void showSplash() {
        SdkConfigBean.DataBean sdkConfig = MMKVUtils.getSdkConfig();
        if (sdkConfig == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_game_config_empty_hint"));
            RegainConfigDialog.showRegainConfig();
            return;
        }

        SdkConfigBean.DataBean.AdvBean adv = sdkConfig.adv;
        // A missing adv block counts as "no ad", the same as is_show being false.
        if (adv != null && adv.is_show) {
            new SplashAdDialog().showAdDialog(adv);
        } else {
            splashFinished = true;
            LoginManager.initLogin();
        }
    }

    /**
     * 开屏广告
     */
    public void showAdDialog(final SdkConfigBean.DataBean.AdvBean adv) {
        dismissAdDialog();

        final Activity aty = AwSDK.mActivity;
        // If the activity is already destroyed, nothing is shown, and login is not started from
        // this path.
        if (ContextUtil.isDestroy(aty)) return;

        dialog = new AwDialog.Builder(aty, "aw_dialog_splash", SplashAdDialog.class.getName())
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setClickListener(ResourceUtil.getId(aty, "tv_skip"), view -> onSkipClick(view))
                .setClickListener(ResourceUtil.getId(aty, "iv_splash"), view -> {
                    // Tapping the ad records an event and launches the target app or URL, and the
                    // dialog stays open.
                    MMKVUtils.saveEventData("app_open_adv");
                    Kits.App.startApplication(aty, adv.package_name, adv.jump_url);
                })
                .build();
        dialog.show();
        // Every dismissal, by skip or by timer, funnels through here to set splashFinished and
        // start login.
        dialog.setOnDismissListener(dialogInterface -> {
            splashFinished = true;
            LoginManager.initLogin();
        });

        ImageView ivAd = dialog.findViewById(ResourceUtil.getId(aty, "iv_splash"));
        WindowManager wm = (WindowManager) aty.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The height-to-width ratio is taken to 2 decimals. For example, 2340x1080 gives about
        // 2.17, which is at least 1.97, so img_full loads. 1920x1080 gives 1.78, so img_normal
        // loads.
        double scale = BigDecimalUtil.div(metrics.heightPixels, metrics.widthPixels, 2);
        if (scale >= 1.97) {
            Glide.with(aty).load(adv.img_full).into(ivAd);
        } else {
            Glide.with(aty).load(adv.img_normal).into(ivAd);
        }

        // SplashTimingUtil needs the dialog and the skip view before start, and dismissAdDialog
        // clears both afterwards.
        SplashTimingUtil.mDialog = dialog;
        SplashTimingUtil.tvSkip = dialog.findViewById(ResourceUtil.getId(aty, "tv_skip"));
        SplashTimingUtil.start();
    }

    private void onSkipClick(View v) {
        dismissAdDialog();
    }

    public void dismissAdDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // The references are cleared only when a dialog existed to dismiss.
            SplashTimingUtil.tvSkip = null;
            SplashTimingUtil.mDialog = null;
        }
    }

}
