/*
 * Drives the SDK's login flows on Robolectric against BackendStandIn and checks what the game's
 * LoginListener hears. Each test does the same steps. It seeds accounts or config in
 * BackendStandIn and starts the SDK through SdkTest's helpers. It then types into and clicks the
 * login pages by view id and waits until heard holds the expected entries. heard records login
 * results as DataBean objects and logouts as boxed Integer types, in arrival order, so tests check
 * both its size and its contents. Before each login tap the tests advance the clock two seconds,
 * as SdkTest.login does.
 */
package com.beldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.dialog.AwDialog;
import app.popup.AccountListPage;
import app.popup.AccountLoginPage;
import app.popup.CertPage;
import app.popup.PhoneLoginDialog;
import app.popup.SwitchAccountDialog;
import aw.core.LoginManager;
import standin.BackendStandIn;

public class LoginTest extends SdkTest {

    // what the game hears: the users logged in and the logout types
    private final List<Object> heard = new ArrayList<>();

    /**
     * Installs the listener in the static AwSDK.mLoginListener. It must run before the start or
     * login it should observe. A later call replaces the listener but keeps writing to the same
     * heard list.
     */
    private void listen() {
        AwSDK.mLoginListener = new LoginListener() {
            public void onLoginSuccess(LoginResultBean.DataBean user) {
                // Each successful login adds its user bean, so heard.size() counts logins plus
                // logouts together.
                heard.add(user);
            }

            public void onLogout(int logoutType) {
                // The int is boxed to an Integer here, so tests find it with heard.contains(1) or
                // heard.contains(2).
                heard.add(logoutType);
            }
        };
    }

    /**
     * Waits for the account login page and returns it, so the caller can fill in its fields at
     * once.
     */
    private AwDialog start() {
        listen();
        startSdk();
        return page(AccountLoginPage.class);
    }

    private static void signIn(AwDialog page, String account, String pw) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        type(page, "et_account", account);
        type(page, "et_pw", pw);
        click(page, "tv_login");
    }

    /**
     * Logs alice in through SdkTest.login and waits for exactly that one login. Later steps count
     * from heard.size() == 1, for example 2 after a restart and 3 after logout plus login.
     */
    private void loginAlice() {
        listen();
        login("alice");
        await(() -> heard.size() == 1);
    }

    @Test
    public void accountPageLoginReachesGame() {
        // Marking alice certified keeps the cert page from following the login, unlike
        // phoneCodeLogin where CertPage appears.
        BackendStandIn.addAccount("alice", "secret1").certified = true;
        AwDialog page = start();
        signIn(page, "alice", "secret1");
        await(() -> !heard.isEmpty());
        assertEquals("alice", ((LoginResultBean.DataBean) heard.get(0)).account);
        // The locally stored token must be one the backend issued, and alice must head the saved
        // account list.
        assertTrue(BackendStandIn.tokens.containsKey(MMKVUtils.getLocalToken()));
        assertEquals("alice", MMKVUtils.getUserInfoList().get(0).account);
        assertFalse(page.isShowing());
    }

    @Test
    public void wrongPasswordIsRefused() {
        BackendStandIn.addAccount("alice", "secret1");
        AwDialog page = start();
        // A three-character password is refused by its length with a toast. The second attempt has
        // a valid length but the wrong value and is refused by the backend.
        signIn(page, "alice", "123");
        assertEquals("Password must be 6-20 characters", toast());
        signIn(page, "alice", "secret2");
        await(() -> "Wrong account or password".equals(toast()));
        assertTrue(page.isShowing() && heard.isEmpty());
        assertEquals("", MMKVUtils.getToken());
    }

    @Test
    public void phoneCodeLogin() {
        BackendStandIn.addPhoneAccount("13800000000", "secret1");
        click(start(), "tv_phone_login");
        AwDialog phone = page(PhoneLoginDialog.class);
        // A seven-digit number fails the 11-digit check on tv_send.
        type(phone, "et_phone", "1380000");
        click(phone, "tv_send");
        assertEquals("Please enter a valid 11-digit phone number", toast());
        type(phone, "et_phone", "13800000000");
        click(phone, "tv_send");
        TextView send = (TextView) view(phone, "tv_send");
        // After a valid number the send button is disabled and shows the 60-second countdown.
        await(() -> !send.isEnabled());
        assertEquals("60s", send.getText().toString());
        click(phone, "bt_pd_login"); // by password: a wrong one is refused
        type(phone, "et_pw", "secret2");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        click(phone, "tv_login");
        await(() -> "Wrong phone number or password".equals(toast()));
        // Back in code mode, the code BackendStandIn issued for this number logs the phone account
        // in.
        click(phone, "bt_verify_login");
        type(phone, "et_verify", BackendStandIn.codeFor("13800000000"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        click(phone, "tv_login");
        await(() -> !heard.isEmpty());
        assertEquals("13800000000", ((LoginResultBean.DataBean) heard.get(0)).account);
        page(CertPage.class); // not certified yet
    }

    @Test
    public void savedTokenLogsInUntilRefused() {
        loginAlice();
        startSdk(); // the game starts again
        // The saved token logs alice in again on the restart, so heard reaches two login entries.
        await(() -> heard.size() == 2);
        // Expiring the token at the backend makes the next start's token login fail.
        BackendStandIn.expireToken(MMKVUtils.getToken());
        Constants.IS_TD = true; // a TD channel: the game hears of it instead
        // With IS_TD set, the failure goes to refreshTokenFailListener and the local token is
        // kept.
        AwSDK.refreshTokenFailListener = () -> heard.add("refresh failed");
        startSdk();
        await(() -> heard.contains("refresh failed"));
        assertFalse(MMKVUtils.getLocalToken().isEmpty());
        // IS_TD is static, so it is set back here. Without it the same failure logs out with type
        // 2, shows a toast, clears the local token and opens the saved-account list.
        Constants.IS_TD = false;
        startSdk();
        await(() -> heard.contains(2));
        assertEquals("Login expired, please log in again", toast());
        assertEquals("", MMKVUtils.getLocalToken());
        page(AccountListPage.class);
    }

    @Test
    public void switchAccountLogsOut() {
        loginAlice();
        SwitchAccountDialog.showSwitchAccountDialog();
        AwDialog dialog = page(SwitchAccountDialog.class);
        boolean debug = LogTool.isDebug;
        // Five taps on the logo flip LogTool.isDebug. The value is read first, so the check holds
        // from either starting state.
        for (int i = 0; i < 5; i++) click(dialog, "switch_iv_logo");
        assertEquals(!debug, LogTool.isDebug);
        // Confirming logs out with type 1, removes the backend token, clears the local token and
        // shows the saved-account list.
        click(dialog, "tv_confirm");
        await(() -> heard.contains(1));
        assertTrue(BackendStandIn.tokens.isEmpty());
        assertEquals("", MMKVUtils.getToken());
        page(AccountListPage.class);
    }

    @Test
    public void logoutThenSavedAccountLogsIn() {
        loginAlice();
        LoginManager.logout();
        await(() -> heard.contains(2));
        assertEquals("", MMKVUtils.getToken());
        AwDialog list = page(AccountListPage.class);
        // The first row of the list is alice, saved by the earlier login. Tapping it logs in again
        // as heard's third entry, after the login and the logout type 2.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        ((ViewGroup) view(list, "ll_account_list")).getChildAt(0).performClick();
        await(() -> heard.size() == 3);
        assertEquals("alice", ((LoginResultBean.DataBean) heard.get(2)).account);
        assertFalse(list.isShowing());
    }

    @Test
    public void autoLoginByConfig() {
        // With quick_login_enabled the start logs in a visitor without any login page.
        BackendStandIn.config.put("quick_login_enabled", true);
        System.setProperty("aw.device.oaid", "oaid-1"); // not a random one
        listen();
        startSdk();
        // System properties last for the whole JVM, so the device id is cleared right after the
        // start.
        System.clearProperty("aw.device.oaid");
        await(() -> heard.size() == 1); // a visitor, without a page
        AwDialog cert = page(CertPage.class);
        LoginManager.logout();
        await(() -> heard.contains(2) && !cert.isShowing());
        // With login_enabled off, the next start ends in the WeChat toast. No WeChat package is
        // installed in this test, unlike PayTest's install().
        BackendStandIn.config.put("login_enabled", false);
        startSdk();
        await(() -> "WeChat is not installed".equals(toast()));
    }
}
