/*
 * Shows ranking banners one at a time from a list kept in static fields, moving through it as the
 * user closes each one. showRank first picks the index. It then skips showing while the
 * maintenance, login or notice screen is up, when there is no live activity or login token, or
 * when the entry is missing or has no image. Otherwise it marks the entry shown, logs an event and
 * loads the image. Closing a banner moves to the next index; tapping the image opens its jump_url
 * in the float ball web dialog.
 */
package app.popup;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.aw.bumptech.glide.Glide;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.RankingBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import app.dialog.AwDialog;

import java.util.List;

public class RankBannerDialog {

    public AwDialog dialog;

    /**
     * Static, so each new dialog created by showRankBanner continues from where the previous one
     * stopped.
     */
    public static volatile int bannerIndex;
    public static volatile boolean bannerShowing;
    public static List<RankingBean.DataBean> rankingBanners;

    public static void showRankBanner(int index) {
        new RankBannerDialog().showRank(index);
    }

    public void showRank(int index) {
        // A negative index keeps the stored position, so showRank(-1) tries the current banner
        // again.
        if (index >= 0) {
            bannerIndex = index;
        }
        if (bannerIndex < 0) {
            return;
        }

        dismissDialog();

        if (MaintenanceState.showing) {
            return;
        }
        if (GameState.loginShowing) {
            return;
        }
        if (GameState.noticeShowing) {
            return;
        }

        Activity activity = AwSDK.mActivity;
        if (ContextUtil.isDestroy(activity)) {
            return;
        }

        String token = MMKVUtils.getToken();
        if (Kits.Empty.check(token)) {
            return;
        }

        if (Kits.Empty.check(rankingBanners)) {
            return;
        }

        // Worked example: with three banners, closing index 2 stores 3, and the check stops here,
        // so the run ends after the last banner.
        if (rankingBanners.size() <= bannerIndex) {
            return;
        }

        RankingBean.DataBean rank = rankingBanners.get(bannerIndex);
        if (rank == null) {
            return;
        }
        if (Kits.Empty.check(rank.img_normal)) {
            return;
        }
        rank.isShow = true;
        rankingBanners.set(bannerIndex, rank);

        int widthDp;
        if (Constants.IS_LANDSCAPE) {
            widthDp = 400;
        } else {
            widthDp = 280;
        }

        MMKVUtils.saveEventData("app_show_banner_rank");
        dialog = new AwDialog.Builder(activity, "aw_dialog_rank", RankBannerDialog.class.getName())
                .setWidthDp(widthDp)
                .setClickListener(ResourceUtil.getId(activity, "iv_rank"), v -> onRankClick(rank, v))
                .setClickListener(ResourceUtil.getId(activity, "iv_close"), v -> onCloseClick(v))
                .build();
        dialog.show();
        // The back key is consumed, so the banner closes only through its close button or a tap on
        // the image. Any dismissal notifies BannerCloseHandler.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        dialog.setOnDismissListener(dialog -> BannerCloseHandler.onBannerClosed());

        ImageView iv_rank = dialog.findViewById(ResourceUtil.getId(activity, "iv_rank"));
        Glide.with(activity).load(rank.img_normal).into(iv_rank);
    }

    private void onRankClick(RankingBean.DataBean rank, View v) {
        // A banner without a jump_url ignores taps, stays open and logs nothing.
        if (Kits.Empty.check(rank.jump_url)) {
            return;
        }
        MMKVUtils.saveEventData("app_banner_rank");
        dismissDialog();
        FloatBallHelper.get().showWebDialog(rank.jump_url);
    }

    private void onCloseClick(View v) {
        dismissDialog();
        // Moves one past the shared index. The next call stores that index even when it runs past
        // the end of the list.
        showRankBanner(bannerIndex + 1);
    }

    public final void dismissDialog() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }
}
