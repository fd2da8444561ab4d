package com.beldano.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.bean.ProgressBean;
import com.beldano.sdk.util.download.DownloadDbHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;
import java.util.Random;

import app.dialog.AwDialog;
import app.popup.HintDialog;
import app.popup.NoticeDialog;
import app.popup.ServiceDialog;
import app.popup.SplashAdDialog;
import app.popup.VersionCheckDialog;
import app.popup.VersionUpdateDialog;
import net.ApiClient;
import standin.BackendStandIn;

public class VersionTest extends SdkTest {

    @After
    public void resetFlags() {
        // Static fields survive between tests in the same JVM, so an unreset flag would block or
        // pre-satisfy the next test's check.
        VersionUpdateDialog.versionChecking = false;
        NoticeDialog.isGameReady = false;
    }

    // the check comes after login, so after the config has loaded
    private void startAndCheck(boolean skipDownload) {
        startSdk();
        // The flag is set after startSdk and before the check. With true, the update button opens
        // update_url in a browser. With false, it downloads the APK inside the app.
        VersionUpdateDialog.skipDownload = skipDownload;
        await(() -> SplashAdDialog.adLoaded);
        VersionUpdateDialog.startCheckVersion();
    }

    private static String text(AwDialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    @Test
    public void newerForcedVersionShowsItsInfoWithoutCancel_updateOpensBrowser_reminderWaitsItsDays() {
        // update_type 2 and notice_mode 1 give the dialog that the test name calls forced: its
        // cancel button is hidden and the service row shown.
        BackendStandIn.setVersion("9.1.0", "Faster start", 2, 1, null);
        startAndCheck(true);
        AwDialog update = page(VersionUpdateDialog.class);
        assertEquals("New version found：v9.1.0", text(update, "tv_title"));
        assertEquals("Faster start", text(update, "tv_msg"));
        assertEquals(View.GONE, view(update, "tv_cancel").getVisibility());
        assertEquals(View.VISIBLE, view(update, "layout_service").getVisibility());
        click(update, "tv_update");
        assertEquals(BackendStandIn.version.getString("update_url"), shadowOf(activity).getNextStartedActivity().getDataString());
        // checked again within the reminder day: no dialog, the notices may go on
        VersionUpdateDialog.versionChecking = false;
        NoticeDialog.isGameReady = false;
        int shown = ShadowDialog.getShownDialogs().size();
        VersionUpdateDialog.startCheckVersion();
        await(() -> NoticeDialog.isGameReady);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void failedCheckShowsRetry_retryFindingNoUpdateMarksGameReady() throws Exception {
        startSdk();
        await(() -> SplashAdDialog.adLoaded);
        BackendStandIn.stop();
        VersionUpdateDialog.startCheckVersion();
        AwDialog retry = page(VersionCheckDialog.class);
        assertFalse(NoticeDialog.isGameReady);
        // start() binds a new ephemeral port, so ApiClient.baseUrl must be pointed at the new URL
        // before the retry. The version is still null after a restart, so the retry finds no
        // update.
        ApiClient.baseUrl = BackendStandIn.start();
        click(retry, "tv_regain");
        await(() -> NoticeDialog.isGameReady);
        assertFalse(retry.isShowing());
    }

    @Test
    public void inAppDownloadWritesTheFileAndRecordsProgress_brokenApkIsNotInstalled() throws Exception {
        // 300,000 bytes from a seeded Random are the same on every run but are not a valid
        // package. The download completes and is recorded, yet the install does not go ahead and a
        // failure toast follows.
        byte[] apk = new byte[300_000];
        new Random(7).nextBytes(apk);
        BackendStandIn.setVersion("9.1.0", "", 1, 0, apk);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startAndCheck(false);
        // The permission is granted before the update click, so the download starts without
        // waiting for a permission answer.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AwDialog update = page(VersionUpdateDialog.class);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        click(update, "tv_update");
        DownloadDbHelper db = new DownloadDbHelper(activity);
        // The button row coming back is the signal that the download has ended.
        await(() -> view(update, "layout_button").getVisibility() == View.VISIBLE);
        // The stored file name is built from the version name, game_9.1.0.apk, and its size and
        // progress must both equal the full 300,000 bytes.
        ProgressBean p = db.findProgressByFileName("game_9.1.0.apk");
        assertEquals(apk.length, p.getSize());
        assertEquals(apk.length, p.getProgress());
        assertArrayEquals(apk, Files.readAllBytes(new File(p.getPath()).toPath()));
        assertEquals("Download failed, please try again", toast());
    }

    @Test
    public void consultOpensServiceDialogWithFilledRowsOnly_hintOpens() {
        JSONObject kefu = new JSONObject();
        kefu.put("qq", "12345");
        kefu.put("contact_kefu", "https://qq.example/chat");
        // Only qq and contact_kefu are filled, so the service dialog must hide its wx and phone
        // rows.
        BackendStandIn.config.put("kefu", kefu);
        BackendStandIn.setVersion("9.1.0", "", 1, 0, null);
        startAndCheck(true);
        AwDialog update = page(VersionUpdateDialog.class);
        click(update, "iv_hint_msg");
        assertEquals(activity.getString(R.string.aw_hint_msg), text(page(HintDialog.class), "tv_msg"));
        click(update, "tv_start_consult");
        AwDialog service = page(ServiceDialog.class);
        assertEquals("12345", text(service, "tv_qq_number"));
        assertEquals(View.GONE, view(service, "wx").getVisibility());
        assertEquals(View.GONE, view(service, "phone").getVisibility());
        service.dismiss();
        // With KEFU_BEAN cleared, the second consult click finds no contact and shows a toast
        // instead of the dialog.
        Constants.KEFU_BEAN = null;
        click(update, "tv_start_consult");
        assertEquals("No customer service contact available", toast());
    }

    // clicks update; the player answers the system's storage permission request, and turns the phone before granting
    private void answerPermission(AwDialog update, boolean grant) {
        // The clock is moved on before each click on update, as in the download test above.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        click(update, "tv_update");
        String p = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (grant) {
            // Recreating the activity stands for the player turning the phone before granting. The
            // permission answer must then reach the fragment of the new activity.
            controller.recreate();
            shadowOf(activity.getApplication()).grantPermissions(p);
        } else shadowOf(activity.getApplication()).denyPermissions(p);
        // The result goes to the fragment tagged aw_permissions on controller.get(), the current
        // activity. Request code 1025 is the one passed here, and 0 and -1 are Android's
        // PERMISSION_GRANTED and PERMISSION_DENIED.
        controller.get().getFragmentManager().findFragmentByTag("aw_permissions")
                .onRequestPermissionsResult(1025, new String[]{p}, new int[]{grant ? 0 : -1});
    }

    @Test
    public void inAppDownloadWaitsForStoragePermission_denialToasts_grantDownloadsAndInstalls() throws Exception {
        Properties build = new Properties();
        // The build's test_config.properties names the resource APK built for the tests. Unlike
        // the random bytes above, it is a valid package, so the install goes ahead.
        build.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        byte[] apk = Files.readAllBytes(new File(build.getProperty("android_resource_apk")).toPath());
        BackendStandIn.setVersion("9.2.0", "", 1, 0, apk);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startAndCheck(false);
        AwDialog update = page(VersionUpdateDialog.class);
        answerPermission(update, false);
        await(() -> activity.getString(R.string.aw_no_permission_hint).equals(toast()));
        assertFalse(BackendStandIn.calls.contains("/download/game.apk"));
        answerPermission(update, true);
        // The percent row becomes visible once the grant starts the download.
        assertEquals(View.VISIBLE, view(update, "layout_percent").getVisibility());
        await(() -> view(update, "layout_button").getVisibility() == View.VISIBLE);
        Uri installed = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("content", installed.getScheme());
        assertArrayEquals(apk, activity.getContentResolver().openInputStream(installed).readAllBytes());
    }
}
