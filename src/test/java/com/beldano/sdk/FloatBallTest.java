/*
 * Tests the float ball and its web page. loginAndOpenPage() clears views the FloatBallHelper
 * singleton kept from the previous test, logs player1 in and waits for the ball on
 * AwSDK.parentLayout. It then clicks the ball and returns the JsBridge registered as "awsdk" on
 * the page's WebView. The tests drive the page dialog's buttons and reopen the page after
 * finishFloatBall. They also call each bridge method: account alias, password change, phone
 * binding, WeChat without WeChat installed, and a call after logout.
 */
package com.beldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.dialog.AwDialog;
import app.popup.AccountAliasDialog;
import app.popup.AccountListPage;
import app.popup.AlterPasswordDialog;
import app.popup.BannerCloseHandler;
import aw.core.JsBridge;
import aw.core.LoginManager;
import standin.BackendStandIn;

public class FloatBallTest extends SdkTest {

    private BackendStandIn.Account player;

    /** Logs a player in; the float ball shows; a click opens the web page, whose bridge is returned. */
    private JsBridge loginAndOpenPage() {
        // the helper is a singleton: forget the views of the last test's activity
        FloatBallHelper.get().closeAllFloat();
        // Nulled so ball() and web() read null until this activity's views exist; the awaits below
        // rely on that.
        FloatBallHelper.get().floatBall = null;
        FloatBallHelper.get().webView = null;
        login("player1");
        player = BackendStandIn.accounts.get("player1");
        // Waited for, not asserted: the ball may still be hidden when login() returns.
        await(() -> ball() != null && ball().getVisibility() == View.VISIBLE);
        assertSame(AwSDK.parentLayout, ball().getParent());
        ball().performClick();
        await(() -> web() != null);
        return (JsBridge) shadowOf(web()).getJavascriptInterface("awsdk");
    }

    private static View ball() {
        return FloatBallHelper.get().floatBall;
    }

    private static WebView web() {
        return FloatBallHelper.get().webView;
    }

    @Test
    public void ballOpensFloatUrlWithTokenAndDialogButtonsWork() {
        assertTrue(loginAndOpenPage() != null);
        // a portrait game: the bottom layout
        assertEquals(FloatBallHelper.FLOAT_URL + "?token=" + MMKVUtils.getToken()
                + "&gravity=bottom&standard=1&version_name=3.0.1", shadowOf(web()).getLastLoadedUrl());
        // The ball hides while the page is open.
        assertEquals(View.GONE, ball().getVisibility());
        AwDialog dialog = page(FloatBallHelper.class);
        // Idling a second lets layout run, so rl_status_bar has its real height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // laid out
        // Full screen is the display height less the status bar's height.
        int full = activity.getResources().getDisplayMetrics().heightPixels - view(dialog, "rl_status_bar").getHeight();
        click(dialog, "iv_full_screen");
        assertEquals(full, web().getLayoutParams().height);
        WebView old = web();
        click(dialog, "iv_refresh");
        // Refresh replaces the WebView rather than reloading the same one.
        assertNotSame(old, web());
        assertTrue(shadowOf(web()).getLastLoadedUrl().startsWith(FloatBallHelper.FLOAT_URL));
        // Tapping float_layout closes the page, and the ball shows again.
        click(page(FloatBallHelper.class), "float_layout");
        await(() -> ball().getVisibility() == View.VISIBLE);
        LoginManager.logout();
        // Logout hides the ball.
        await(() -> ball().getVisibility() == View.GONE);
    }

    @Test
    public void pageOpensAgainAfterFinish_refreshBeforeAnyUrlLoadsTheFloatUrl() {
        loginAndOpenPage();
        WebView old = web();
        FloatBallHelper.get().finishFloatBall();
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView is destroyed only once the main looper has run its pending work.
        assertTrue(shadowOf(old).wasDestroyCalled());
        FloatBallHelper.get().showWebDialog("");
        assertNotSame(old, web());
        // An empty url opens a new WebView that loads nothing, so getUrl stays null.
        assertNull(web().getUrl());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        click(page(FloatBallHelper.class), "iv_refresh");
        // With no URL loaded yet, refresh falls back to FLOAT_URL.
        assertTrue(shadowOf(web()).getLastLoadedUrl().startsWith(FloatBallHelper.FLOAT_URL));
    }

    @Test
    public void bridgeSetsAccountAlias() {
        loginAndOpenPage().setAccountAlias();
        AwDialog alias = page(AccountAliasDialog.class);
        type(alias, "et_account_alias", "Hero");
        click(alias, "tv_alter");
        await(() -> !alias.isShowing());
        assertEquals("Hero", player.alias);
        // The alias reaches both the backend's account and the cached user's show_account.
        assertEquals("Hero", MMKVUtils.getUserInfo().show_account);
    }

    @Test
    public void changePasswordRefusesMismatchAndWrongOldPassword() {
        loginAndOpenPage().changePassword();
        AwDialog pw = page(AlterPasswordDialog.class);
        type(pw, "et_old_pw", "wrong00");
        type(pw, "et_new_pw", "newpass1");
        type(pw, "et_again_pw", "newpass2");
        click(pw, "tv_alter");
        // The mismatch is caught before any request: the toast is checked at once, without await.
        assertEquals(ResourceUtil.getString("aw_pw_disagree_hint"), toast());
        type(pw, "et_again_pw", "newpass1");
        click(pw, "tv_alter");
        // This refusal comes after the request, so it is awaited.
        await(() -> "Wrong old password".equals(toast()));
        String before = player.password;
        type(pw, "et_old_pw", "secret1");
        click(pw, "tv_alter");
        await(() -> !pw.isShowing());
        // Only a change is checked; the test assumes nothing about how the new password is stored.
        assertTrue(!before.equals(player.password));
        assertEquals(ResourceUtil.getString("aw_alter_pw_success"), toast());
    }

    @Test
    public void bindPhoneBindsThenToastsWhenBound() {
        JsBridge bridge = loginAndOpenPage();
        bridge.bindPhone();
        AwDialog bind = page(BannerCloseHandler.class);
        type(bind, "et_phone", "13800138000");
        click(bind, "tv_send");
        await(() -> BackendStandIn.codeFor("13800138000") != null);
        type(bind, "et_verify", BackendStandIn.codeFor("13800138000"));
        click(bind, "tv_bind");
        await(() -> !bind.isShowing());
        assertEquals("13800138000", player.phone);
        // The cached number is masked, keeping the first three and last four digits.
        assertEquals("138****8000", MMKVUtils.getUserInfo().mobile);
        bridge.bindPhone();
        // A second bind on a bound account only shows a toast.
        await(() -> ResourceUtil.getString("aw_phone_is_bind").equals(toast()));
    }

    @Test
    public void bridgeWeChatBindAndShareReachOpenSdkWithoutWeChat() {
        // With wx_app_id set, both calls go on until they find that WeChat is not installed.
        BackendStandIn.config.put("wx_app_id", "wx-app-1");
        JsBridge bridge = loginAndOpenPage();
        bridge.bindWX();
        await(() -> ResourceUtil.getString("aw_wx_not_installed").equals(toast()));
        ShadowToast.reset();
        bridge.weChatShareUrl("Hero", "Come and play", "https://example.com/", 0);
        // The share toast shows synchronously, and no /wx request is made.
        assertEquals(ResourceUtil.getString("aw_wx_not_installed"), toast());
        assertFalse(BackendStandIn.calls.contains("/wx"));
    }

    @Test
    public void bridgeCallWhileLoggedOutAsksForLogin() {
        JsBridge bridge = loginAndOpenPage();
        LoginManager.logout();
        await(() -> MMKVUtils.getUserInfo() == null);
        bridge.changePassword();
        // After logout a bridge call is refused with aw_no_login and the account list opens, while
        // the user info stays null.
        await(() -> ResourceUtil.getString("aw_no_login").equals(toast()));
        page(AccountListPage.class);
        assertNull(MMKVUtils.getUserInfo());
    }
}
