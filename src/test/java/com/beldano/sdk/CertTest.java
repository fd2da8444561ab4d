/*
 * Tests real-name certification after a visitor login. visitor() records each userAuthListener
 * callback as a string, starts the SDK and taps visitor login. certify() then fills in the page
 * and submits it. The tests check four outcomes. An adult ID notifies the game and marks the user
 * certified. A short ID is refused. A minor under the GOV strategy gets the BannerGuard. Closing
 * the page arms the anti-addiction timer, and when that timer runs, the page opens again.
 */
package com.beldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.beldano.sdk.util.MMKVUtils;

import org.junit.Test;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.dialog.AwDialog;
import app.popup.AccountListPage;
import app.popup.AccountLoginPage;
import app.popup.BannerGuard;
import app.popup.CertPage;
import app.popup.RetainGiftDialog;
import aw.core.AntiAddiction;
import standin.BackendStandIn;

public class CertTest extends SdkTest {

    /**
     * Each callback is joined as "adult sex age birthday", so one string comparison checks all
     * four values.
     */
    private final List<String> auth = new ArrayList<>();

    // a new visitor logs in: the real-name page comes up
    private AwDialog visitor() {
        AwSDK.userAuthListener = (adult, sex, age, birthday) -> auth.add(adult + " " + sex + " " + age + " " + birthday);
        startSdk();
        click(page(AccountLoginPage.class), "tv_visitor_login");
        return page(CertPage.class);
    }

    private static void certify(AwDialog cert, String id) {
        type(cert, "et_real_name", "Li Lei");
        type(cert, "et_id_number", id);
        click(cert, "tv_cert");
    }

    @Test
    public void certifyingAdultNotifiesGame() {
        AwDialog cert = visitor();
        certify(cert, "110101199001011234");
        await(() -> !auth.isEmpty());
        // The age is worked out from today's date, so the expectation holds in any year.
        int age = Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears();
        // The listener must get adult 1, sex 1 and birthday 1990-01-01 for this ID.
        assertEquals("1 1 " + age + " 1990-01-01", auth.get(0));
        assertEquals("1", MMKVUtils.getUserInfo().is_cert);
        assertFalse(cert.isShowing());
    }

    @Test
    public void malformedIdIsRefused() {
        AwDialog cert = visitor();
        // This ID is four digits shorter than the accepted one above.
        certify(cert, "11010119900101");
        await(() -> "Invalid ID number".equals(toast()));
        assertTrue(cert.isShowing() && auth.isEmpty());
        // A refused ID leaves the user uncertified.
        assertEquals("0", MMKVUtils.getUserInfo().is_cert);
    }

    @Test
    public void govMinorWithLittleTimeLeftIsBlocked() {
        BackendStandIn.config.put("name_auth_strategy", "GOV");
        BackendStandIn.minorPlayTime = 10;
        certify(visitor(), "110101201501011234");
        AwDialog hint = page(BannerGuard.class);
        assertEquals(BackendStandIn.minorMsg, ((TextView) view(hint, "tv_msg")).getText().toString());
        assertTrue(BannerGuard.guardShown);
    }

    @Test
    public void uncertifiedTimerQueriesAndOpensPage() {
        click(visitor(), "iv_close");
        // the timer runs from EXP_LIMIT (3600 s), then every EXPIRE_GUIDE
        assertEquals(3600, AntiAddiction.limitTask.getDelay(TimeUnit.SECONDS), 5);
        ((Runnable) AntiAddiction.limitTask).run(); // it fires
        click(page(CertPage.class), "iv_close");
        click(page(RetainGiftDialog.class), "tv_switch_account");
        page(AccountListPage.class);
        // Switching account from the retain dialog ends the session: the timer is cleared and the
        // token emptied.
        assertNull(AntiAddiction.limitTask);
        assertEquals("", MMKVUtils.getToken());
    }
}
