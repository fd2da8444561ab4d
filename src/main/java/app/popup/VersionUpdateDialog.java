/*
 * Shows the app-update prompt and, when in-app download is enabled, downloads the APK with a
 * progress view, installs it, and restarts stalled downloads. startCheckVersion sends one version
 * request while versionChecking is set. showUpdateDialog throttles by notice_mode days, builds the
 * dialog, and picks the button label from whether a complete APK is cached. Pressing update either
 * opens the browser or asks for storage permission and runs startDownloadTask. That task's
 * callback stores the latest ProgressBean, and a once-a-second task turns it into size and speed
 * text, restarting after five zero-speed ticks. Dismissal cancels the download and the timer and
 * hands off to game exit, maintenance, or NoticeDialog.markGameReady.
 */
package app.popup;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.CheckVersionBean;
import com.beldano.sdk.bean.ProgressBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.download.ApkFileProvider;
import com.beldano.sdk.util.download.DownloadDbHelper;
import com.beldano.sdk.util.download.DownloadManager;
import com.beldano.sdk.util.download.InstallApkUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.beldano.sdk.util.permissions.OnPermission;
import com.beldano.sdk.util.permissions.XXPermissions;

import java.io.File;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import api.AccountApi;
import app.dialog.AwDialog;

/**
 * 升级弹窗
 */
public class VersionUpdateDialog {
    public AwDialog dialog;
    public TextView updateButton;
    public LinearLayout buttonLayout;
    public RelativeLayout percentLayout;
    public TextView speedText;
    public TextView percentText;
    public ProgressBar progressBar;
    /**
     * While true, further startCheckVersion calls skip the request and only mark the game ready.
     */
    public static volatile boolean versionChecking;
    public static volatile boolean dialogShowing;

    /**
     * Written by the download callback and read by the scheduled progress task.
     */
    public ProgressBean progressBean;
    public DownloadManager downloadManager;
    public File apkFile;
    public String updateUrl;
    public String apkPath;//本地已下载安装包路径
    public String apkFileName; // 安装包文件名
    /**
     * While true, showUpdateDialog never sets apkFileName or apkFile. checkLocalApk then returns
     * at once, and pressing update opens the browser.
     */
    public static boolean skipDownload = true;//true：跳过下载，直接跳转浏览器下载
    /**
     * Set whenever the button shows anything other than promptlyUpdateText, or on the first
     * progress read from a local record. updateSpeed clears it after one skipped speed display.
     */
    public boolean suppressText;//为true时跳过一次下载速度显示
    /**
     * Counts progress ticks with no new bytes or no ProgressBean. Five of them trigger
     * restartDownload.
     */
    public volatile int zeroSpeedCount;
    /**
     * Downloaded megabytes at the previous tick, used to compute per-second speed.
     */
    public volatile double lastProgressMb;
    public ScheduledFuture<?> progressTask;

    /**
     * Controls whether the customer-service row is visible.
     */
    public static boolean serviceVisible;
    /**
     * Resolved once, when the class is initialised, and compared by setUpdateText to decide
     * suppressText.
     */
    public static final String promptlyUpdateText = ResourceUtil.getString("aw_promptly_update");
    public static final String continueUpdateText = ResourceUtil.getString("aw_continue_update");
    public static final String goInstallText = ResourceUtil.getString("aw_go_install");

    private void onCancelClick(View view) {
        MMKVUtils.saveEventData("app_update_cancel");
        dismissDialog();
    }

    private void onUpdateClick(Activity aty, CheckVersionBean.DataBean versionBean, View view) {
        if (ClickUtils.isFastClick()) return;
        MMKVUtils.saveEventData("app_update_start");
        checkLocalApk();
        // With no complete local package and skipDownload set, the update page opens in a browser.
        // Otherwise permission is requested, and startDownloadTask then installs or downloads.
        if (Kits.Empty.check(apkPath) && skipDownload) {           // 本地无安装包且跳过下载，跳转到浏览器
            Kits.App.openBrowser(aty, versionBean.update_url);
        } else {                                                   // 申请权限后下载或安装
            requestPermission();
        }
    }

    private void onDismiss(DialogInterface dialogInterface) {
        dialogShowing = false;
        // Hand-off after the prompt closes. A running game exits, maintenance mode shows its
        // screen, and otherwise the game is marked ready.
        if (GameState.running) {
            new GameState().exitGame(null, false, "", false);
        } else if (MaintenanceState.maintaining) {
            MaintenanceState.showMaintenance("");
        } else {
            NoticeDialog.markGameReady();
        }
        // Closing the dialog stops any download in progress and the progress timer.
        if (downloadManager != null) {
            downloadManager.cancel();
        }
        cancelProgressTask();
    }

    public static void showUpdate(CheckVersionBean.DataBean versionBean) {
        new VersionUpdateDialog().showUpdateDialog(versionBean);
    }

    public static void startCheckVersion() {
        LogTool.e("startCheckVersion");
        if (!versionChecking) {
            versionChecking = true;
            AccountApi.checkVersion();
        } else {
            NoticeDialog.markGameReady();
        }
    }

    /**
     * 升级弹窗
     */
    public final void showUpdateDialog(CheckVersionBean.DataBean dataBean) {
        dismissDialog();

        updateUrl = dataBean.update_url;
        String versionName = dataBean.version_name;

        // Returns before setting dialogShowing, and this path does not call markGameReady.
        if (Kits.Empty.check(updateUrl)) {
            LogTool.e("updateUrl is null !!!");
            return;
        }
        long lastTime = MMKVUtils.getLastShowVersionDialogTime();
        long now = System.currentTimeMillis() / 1000;
        // notice_mode is a number of days, and 0 or a never-recorded time disables the throttle.
        // Example: notice_mode 3 and lastTime 1000 suppress the dialog until now reaches 1000 +
        // 259200 = 260200 seconds.
        if (dataBean.notice_mode > 0 && lastTime > 0 && (lastTime + dataBean.notice_mode * 24L * 3600) > now) {
            LogTool.e("更新提醒策略，不在提醒时间内");
            NoticeDialog.markGameReady();
            return;
        }
        dialogShowing = true;
        MMKVUtils.saveEventData("app_update_show");
        // Stores the show time in seconds, the same unit compared above.
        MMKVUtils.resetShowVersionDialogTime(now);

        final Activity aty = AwSDK.mActivity;
        int dialogWidth = Constants.IS_LANDSCAPE ? 400 : 340;
        dialog = new AwDialog.Builder(aty, "aw_dialog_version_update", VersionUpdateDialog.class.getName())
                .setWidthDp(dialogWidth)
                .setClickListener(ResourceUtil.getId(aty, "tv_update"), view -> onUpdateClick(aty, dataBean, view))
                .setClickListener(ResourceUtil.getId(aty, "tv_cancel"), view -> onCancelClick(view))
                .setClickListener(ResourceUtil.getId(aty, "iv_hint_msg"), view -> {
                    MMKVUtils.saveEventData("app_update_click_show_msg");
                    new HintDialog().show();
                })
                .setClickListener(ResourceUtil.getId(aty, "tv_start_consult"), view -> {
                    MMKVUtils.saveEventData("app_update_click_start_consult");
                    if (!Kits.Empty.check(Constants.KEFU_MENU_URL)) {
                        FloatBallHelper.get().showWebDialog(Constants.KEFU_MENU_URL);
                    } else {
                        if (Constants.IS_SHOW_SERVICE_DIALOG) {
                            new ServiceDialog().showServiceDialog(aty);
                        }
                    }
                }).build();
        dialog.show();
        // Consumes the back key, so the dialog can only close through its own buttons.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        dialog.setOnDismissListener(dialogInterface -> onDismiss(dialogInterface));

        TextView titleText = dialog.findViewById(ResourceUtil.getId(aty, "tv_title"));
        titleText.setText(ResourceUtil.getString("aw_find_new_version") + "：v" + versionName);
        EditText msgText = dialog.findViewById(ResourceUtil.getId(aty, "tv_msg"));
        msgText.setText(dataBean.update_info);

        //强制升级
        TextView cancelText = dialog.findViewById(ResourceUtil.getId(aty, "tv_cancel"));
        // update_type 2 is a forced update, so the cancel button is hidden.
        cancelText.setVisibility(dataBean.update_type == 2 ? View.GONE : View.VISIBLE);

        buttonLayout = dialog.findViewById(ResourceUtil.getId(aty, "layout_button"));
        percentLayout = dialog.findViewById(ResourceUtil.getId(aty, "layout_percent"));
        LinearLayout serviceLayout = dialog.findViewById(ResourceUtil.getId(aty, "layout_service"));
        serviceLayout.setVisibility(serviceVisible ? View.VISIBLE : View.GONE);

        speedText = dialog.findViewById(ResourceUtil.getId(aty, "tv_speed"));
        percentText = dialog.findViewById(ResourceUtil.getId(aty, "tv_percent"));
        progressBar = dialog.findViewById(ResourceUtil.getId(aty, "pb_download"));
        updateButton = dialog.findViewById(ResourceUtil.getId(aty, "tv_update"));

        if (!skipDownload) {
            //立即更新是否已经下载完成，如果已经下载完成，显示继续更新
            String[] downUrlArr = updateUrl.split("/");
            // Example: ".../game_v2.apk" splits to "game_v2.apk" and then "game_v2". With
            // version_name "1.2.0" this gives "game_v2_1.2.0.apk". A name without a dot is used
            // whole.
            String fileName = downUrlArr[downUrlArr.length - 1].split("\\.")[0];
            apkFileName = fileName + "_" + versionName + ".apk";
            apkFile = new File(ApkFileProvider.downloadDir(), apkFileName);
            if (apkFile.exists() || apkFile.isFile()) {
                setUpdateText(continueUpdateText);
            }
        }

        // Label precedence: a complete cached APK shows goInstallText. Otherwise, if no file
        // exists on disk, the label is promptlyUpdateText. An existing partial file keeps
        // continueUpdateText.
        checkLocalApk();
        if (Kits.Empty.check(apkPath)) {
            if (apkFile == null || !apkFile.exists()) setUpdateText(promptlyUpdateText);
        } else {
            setUpdateText(goInstallText);
        }
    }

    public final void requestPermission() {
        // 申请权限
        XXPermissions.with(AwSDK.mActivity)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // Downloads only when permission is granted. A denial shows a toast and
                        // leaves the dialog as it is.
                        startDownloadTask();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        ToastUtil.toast(ResourceUtil.getString("aw_no_permission_hint"));
                    }
                });
    }

    public final void checkLocalApk() {
        // Without a file name, apkPath keeps its current value.
        if (Kits.Empty.check(apkFileName)) return;
        Activity aty = AwSDK.mActivity;
        DownloadDbHelper dbHelper = new DownloadDbHelper(aty);
        //已经下载完成且文件完整时记录本地路径
        ProgressBean cache = dbHelper.findProgressByFileName(apkFileName);
        // A cached record counts as complete only when its size is non-zero, its progress equals
        // that size, and the file passes apkIsIntact. Anything else clears apkPath.
        if (cache != null && cache.getSize() != 0 && cache.getSize() == cache.getProgress() && InstallApkUtil.apkIsIntact(aty, cache.getPath())) {
            apkPath = cache.getPath();
        } else {
            apkPath = "";
        }
    }

    public void setUpdateText(String text) {
        // Any label other than promptlyUpdateText sets suppressText, so the next speed update is
        // not displayed.
        suppressText = !text.equals(promptlyUpdateText);
        if (updateButton != null) {
            updateButton.setText(text);
        }
    }

    public final void dismissDialog() {
        dialogShowing = false;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public final void startDownloadTask() {
        // Cancels any earlier timer so only one progress task runs per dialog.
        cancelProgressTask();
        final Activity aty = AwSDK.mActivity;
        if (!Kits.isNetConnected(aty)) {
            ToastUtil.toast(ResourceUtil.getString("aw_net_fail_hint"));
            return;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_storeage_hint"));
            return;
        }
        // A cached path that is still intact installs directly. A broken one resets the label and
        // falls through to a fresh download.
        if (!Kits.Empty.check(apkPath)) {   //本地已下载好的文件，直接安装
            if (InstallApkUtil.apkIsIntact(aty, apkPath)) {
                InstallApkUtil.installApk(aty, apkPath);
                return;
            } else {
                setUpdateText(promptlyUpdateText);
                apkPath = "";
            }
        }

        showProgressLayout();
        downloadManager = new DownloadManager(aty, new DownloadManager.HttpDownLoad() {
            @Override
            public void onSuccess(ProgressBean progressBean) {
                LogTool.e(FastJsonUtils.toJson(progressBean));
                showButtons();
                // Completion is checked again with apkIsIntact, because a finished transfer can
                // still be an unusable package.
                if (!InstallApkUtil.apkIsIntact(aty, progressBean.getPath())) {// 安装包不完整
                    setUpdateText(promptlyUpdateText);
                    ToastUtil.toast(ResourceUtil.getString("aw_apk_fail_hint"));
                } else {
                    setUpdateText(goInstallText);
                    apkPath = progressBean.getPath();
                    InstallApkUtil.installApk(aty, apkPath);
                }
            }

            @Override
            public void onError(Throwable throwable, int id) {
                LogTool.e(throwable);
                // On error the cached path is dropped, and the button offers to continue the
                // download.
                apkPath = "";
                showButtons();
                setUpdateText(continueUpdateText);
                ToastUtil.toast(ResourceUtil.getString("aw_install_fail_reinstall_hint"));
            }

            @Override
            public void onProgress(ProgressBean progress) {
                // Every progress callback clears apkPath, so an in-flight file is not treated as
                // installable.
                apkPath = "";
                progressBean = progress;
                if (progressBean.isFirstLocal) {
                    suppressText = true;
                }
            }
        });
        // Progress is sampled every second, starting one second after scheduling, on the shared
        // scheduled executor.
        progressTask = AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(this::updateProgress, 1, 1, TimeUnit.SECONDS);
        // Must follow the assignment above, because restartDownload does nothing while
        // progressTask is null.
        restartDownload();
    }

    public final void showProgressLayout() {
        if (buttonLayout != null) {
            buttonLayout.setVisibility(View.GONE);
        }
        if (percentLayout != null) {
            percentLayout.setVisibility(View.VISIBLE);
        }
        resetProgressViews();
    }

    public void showButtons() {
        if (buttonLayout != null) {
            buttonLayout.setVisibility(View.VISIBLE);
        }
        if (percentLayout != null) {
            percentLayout.setVisibility(View.GONE);
        }
        cancelProgressTask();
        resetProgressViews();
    }

    public final void resetProgressViews() {
        if (speedText != null) {
            speedText.setText("0M/S");
        }
        if (percentText != null) {
            percentText.setText("");
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
    }

    private void resetSpeedText() {
        if (speedText != null) {
            speedText.setText("0M/S");
        }
        checkStalled();
    }

    private void updateProgress() {
        if (progressBean == null) {
            // No progress yet counts as a zero-speed tick. resetSpeedText runs checkStalled, so
            // five empty ticks also restart the download.
            zeroSpeedCount++;
            LogTool.e("progressBean is null!!!");
            MainLooper.getInstance().post(this::resetSpeedText);
            return;
        }
        long currentProgress = progressBean.getProgress();
        double totalSize = progressBean.getSize();

        // Example: 5242880 of 20971520 bytes gives 0.25 x 100, so 25 percent.
        int percent = (int) (currentProgress / totalSize * 100);
        if (progressBar != null) {
            progressBar.setProgress(percent);
        }

        // Bytes are converted to MB at 2 decimals, so 5242880 becomes 5.0.
        double currentMb = BigDecimalUtil.div(currentProgress, 1048576, 2);
        double totalMb = BigDecimalUtil.div(totalSize, 1048576, 2);

        // Ticks are about a second apart, so this difference is the speed. For example, 5.0 minus
        // 3.5 gives 1.5 M/S.
        double diffMB = BigDecimalUtil.subDouble(currentMb, lastProgressMb);
        MainLooper.getInstance().post(() -> updateSpeed(currentMb, totalMb, diffMB));
    }

    private void updateSpeed(double currentMb, double totalMb, double diffMb) {
        if (percentText != null) {
            percentText.setText(currentMb + "M/" + totalMb + "M");
        }

        LogTool.w("当前每秒下载速度：" + diffMb + "M/S");
        if (speedText != null && !suppressText) {
            speedText.setText(diffMb + "M/S");
        }
        // Suppression lasts for a single update only.
        suppressText = false;

        lastProgressMb = currentMb;
        // Speed is compared after rounding to 2 decimals, so growth under about 0.01 MB in a tick
        // also counts as zero.
        if (diffMb == 0) {
            zeroSpeedCount++;
        }
        checkStalled();
    }

    public final void restartDownload() {
        // Counters reset before the null check, so a stall check after cancelProgressTask clears
        // them without restarting anything.
        zeroSpeedCount = 0;
        lastProgressMb = 0;
        if (progressTask == null) {
            return;
        }
        if (downloadManager != null) {
            downloadManager.downloadGet(updateUrl, apkFile, 0);
        }
    }

    public final void checkStalled() {
        // With one tick per second, 5 means roughly five seconds without measurable progress.
        if (zeroSpeedCount >= 5) {
            LogTool.e("连续5秒下载进度为0，重连");
            restartDownload();
        }
    }

    public void cancelProgressTask() {
        if (progressTask != null) {
            // Passing true lets an updateProgress call that is running be interrupted. Nulling the
            // field makes restartDownload a no-op afterwards.
            progressTask.cancel(true);
            progressTask = null;
        }
    }
}
