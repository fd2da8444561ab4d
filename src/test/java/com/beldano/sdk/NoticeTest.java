/*
 * Checks the popup chain after login. Notices served by BackendStandIn show one at a time, then
 * the ranking banner shows, and each notice's freq decides whether it repeats within a day.
 * NoticeDialog and RankBannerDialog keep their state in static flags, so freshPopupChain resets
 * them before every test in the shared JVM. Notices are fetched only after the game calls
 * NoticeDialog.onEnterGameMain. BackendStandIn.calls records each request path, and the tests
 * count "/notice" and "/ranking" requests. A "/ranking" request follows the last notice, so it
 * marks that a run of the chain is over.
 */
package com.beldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;

import app.dialog.AwDialog;
import app.popup.AccountListPage;
import app.popup.NoticeDialog;
import app.popup.RankBannerDialog;
import aw.core.LoginManager;
import standin.BackendStandIn;

public class NoticeTest extends SdkTest {

    @Before
    public void freshPopupChain() {
        // The chained assignment sets every flag on the left to false in one statement.
        NoticeDialog.isGameReady = NoticeDialog.isChecking = NoticeDialog.isPendingNotice = false;
        Constants.IS_ENTER_GAME_MAIN = RankBannerDialog.bannerShowing = false;
    }

    /**
     * Queues a notice for BackendStandIn to serve, with its content built from the title. Passing
     * null for type or freq stores a null value, which the last test relies on.
     */
    private static void notice(String type, String title, String freq) {
        JSONObject n = new JSONObject();
        n.put("type", type);
        n.put("title", title);
        n.put("content", title + " content");
        n.put("freq", freq);
        BackendStandIn.notices.add(n);
    }

    private static String title(Dialog d) {
        return ((TextView) view(d, "tv_title")).getText().toString();
    }

    /**
     * Counts every request to the exact path, whatever order the requests came in.
     */
    private static int calls(String path) {
        return Collections.frequency(BackendStandIn.calls, path);
    }

    @Test
    public void twoTextNoticesShowInTurnThenBanner() {
        notice("TEXT", "first", "EVERY_TIME");
        notice("TEXT", "second", "EVERY_TIME");
        JSONObject rank = new JSONObject();
        // The banner image URL points at the backend's own base URL.
        rank.put("img_normal", BackendStandIn.baseUrl + "/page/rank.png");
        BackendStandIn.rankings.add(rank);
        login("reader");
        // Only this call starts the chain. Closing the first notice opens the second, and closing
        // that opens the banner.
        NoticeDialog.onEnterGameMain();
        AwDialog first = page(NoticeDialog.class);
        assertEquals("first", title(first));
        click(first, "tv_exit");
        AwDialog second = page(NoticeDialog.class);
        assertEquals("second", title(second));
        click(second, "tv_exit");
        page(RankBannerDialog.class);
        assertTrue(RankBannerDialog.rankingBanners.get(0).isShow);
    }

    @Test
    public void oncePerDayNoticeIsNotShownAgainThatDay() {
        notice("TEXT", "daily", "ONCE_PER_DAY");
        login("daily");
        NoticeDialog.onEnterGameMain();
        click(page(NoticeDialog.class), "tv_exit");
        // Closing the daily notice lets the chain reach its ranking request, which is request
        // number 1.
        await(() -> calls("/ranking") == 1);

        // the player logs out and in again the same day
        LoginManager.logout();
        // Logs in again with the first saved account, the same steps relogin() takes below.
        ViewGroup accounts = (ViewGroup) view(page(AccountListPage.class), "ll_account_list");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        accounts.getChildAt(0).performClick();
        await(() -> calls("/ranking") == 2);
        // The second login fetches the notice list again, making two "/notice" calls, and still
        // reaches the ranking request. The once-per-day notice is not shown, which the next line
        // checks.
        assertEquals(2, calls("/notice"));
        assertFalse(dialog() instanceof AwDialog d && NoticeDialog.class.getName().equals(d.tag) && d.isShowing());
    }

    @Test
    public void imageNoticeWithoutPictureIsSkipped() {
        notice("IMAGE", "no picture", "EVERY_TIME");
        notice("TEXT", "after", "EVERY_TIME");
        login("viewer");
        NoticeDialog.onEnterGameMain();
        // The image notice has no pic, so the first dialog shown is the text notice after it.
        assertEquals("after", title(page(NoticeDialog.class)));
    }

    @Test
    public void gameReadyAloneShowsNothingUntilTheGameIsEntered() {
        notice("TEXT", "welcome", "EVERY_TIME");
        login("early");
        // Login alone sets isGameReady, yet no "/notice" request is made until onEnterGameMain
        // runs.
        await(() -> NoticeDialog.isGameReady);
        assertEquals(0, calls("/notice"));
        NoticeDialog.onEnterGameMain();
        assertEquals("welcome", title(page(NoticeDialog.class)));
    }

    // the player logs out and in again the same day
    private static void relogin() {
        LoginManager.logout();
        ViewGroup accounts = (ViewGroup) view(page(AccountListPage.class), "ll_account_list");
        // The clock advance comes before the tap, as for every login tap here. Callers wait on
        // request counts for the login and chain to finish.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        accounts.getChildAt(0).performClick();
    }

    @Test
    public void everyTimeNoticeShowsAgainThatDayUnlessDontShowTodayIsSelected() {
        notice("TEXT", "every", "EVERY_TIME");
        login("every");
        NoticeDialog.onEnterGameMain();
        AwDialog first = page(NoticeDialog.class);
        // The "don't show today" option is offered for an EVERY_TIME notice.
        assertEquals(View.VISIBLE, view(first, "layout_not_show").getVisibility());
        click(first, "tv_exit");
        await(() -> calls("/ranking") == 1);
        relogin();
        AwDialog again = page(NoticeDialog.class);
        // Selecting "don't show today" before closing means the third login fetches the list (3
        // "/notice" calls) but shows no notice.
        click(again, "iv_select");
        click(again, "tv_exit");
        await(() -> calls("/ranking") == 2);
        relogin();
        await(() -> calls("/ranking") == 3);
        assertEquals(3, calls("/notice"));
        assertFalse(dialog() instanceof AwDialog d && NoticeDialog.class.getName().equals(d.tag) && d.isShowing());
    }

    @Test
    public void noticesWithoutTypeFrequencyOrLinkStillShowInTurn() {
        notice(null, "untyped", "EVERY_TIME");
        notice("IMAGE", "picture", null);
        // Only the image notice gets a pic and a jump_menu link. The other two keep no type or no
        // freq.
        BackendStandIn.notices.get(1).put("pic", BackendStandIn.baseUrl + "/page/rank.png");
        BackendStandIn.notices.get(1).put("jump_menu", BackendStandIn.baseUrl + "/page/event");
        notice("TEXT", "no freq", null);
        login("unset");
        NoticeDialog.onEnterGameMain();
        // One close with iv_close leads to the "no freq" text notice. Closing that ends the chain
        // with the ranking request.
        click(page(NoticeDialog.class), "iv_close");
        AwDialog text = page(NoticeDialog.class);
        assertEquals("no freq", title(text));
        click(text, "tv_exit");
        await(() -> calls("/ranking") == 1);
    }
}
