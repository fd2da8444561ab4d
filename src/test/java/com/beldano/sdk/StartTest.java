/*
 * Robolectric tests of SDK start-up against the in-memory backend. Each test seeds settings or the
 * backend config, calls startSdk, and then waits for the screen that should follow. A loaded
 * config leads to the login page. A config that turns the ad on first shows the splash countdown.
 * A failed config call shows a retry dialog instead.
 */
package com.beldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.popup.AccountLoginPage;
import app.popup.RegainConfigDialog;
import app.popup.SplashAdDialog;
import channel.ChannelConfig;
import standin.BackendStandIn;

public class StartTest extends SdkTest {

    @Test
    public void initLoadsConfigAndReachesLoginPage() {
        settings.putString("aw_app_id", "game-1");
        // The channel id is stored as an int here, yet the last assertion expects
        // ChannelConfig.channelId to hold the string "7", so a numeric manifest value must still
        // come through.
        settings.putInt("aw_channel_id", 7); // a number in the manifest
        startSdk();
        page(AccountLoginPage.class);
        assertEquals("game-1", BackendStandIn.lastRequest.getString("app_id"));
        assertEquals("7", ChannelConfig.channelId);
        assertTrue(SplashAdDialog.adLoaded);
        assertEquals(List.of("PAY_ALIPAY", "PAY_WEIXIN", "PAY_PC"), Constants.PAY_TYPE_LIST);
    }

    @Test
    public void splashAdCountsDownThenClosesAndLoginFollows() {
        BackendStandIn.config.getJSONObject("adv").put("is_show", true);
        startSdk();
        Dialog splash = page(SplashAdDialog.class);
        assertEquals("Skip 3", ((TextView) view(splash, "tv_skip")).getText().toString());
        // Three seconds of main-looper time take the countdown down from "Skip 3", after which the
        // splash must have closed by itself.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(splash.isShowing());
        page(AccountLoginPage.class);
    }

    @Test
    public void failedConfigShowsRegainDialogWhoseButtonRetries() {
        BackendStandIn.config = null;
        startSdk();
        Dialog regain = page(RegainConfigDialog.class);
        assertFalse(SplashAdDialog.adLoaded);
        // The config is restored before the click, so the retried call succeeds.
        BackendStandIn.config = BackendStandIn.defaultConfig();
        click(regain, "tv_regain");
        await(() -> !regain.isShowing());
        assertTrue(SplashAdDialog.adLoaded);
        page(AccountLoginPage.class);
    }
}
