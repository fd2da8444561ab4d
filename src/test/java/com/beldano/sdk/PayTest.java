/*
 * Exercises the pay flow that the game starts with PayDialog.showPayDialog. The tests cover which
 * pay buttons the config shows, Alipay, WeChat with its query dialog, paying with the SDK coin
 * balance, and orders kept pending across starts. PayListener calls are recorded as short strings
 * in game. Payment apps count as present once their package names are installed in Robolectric's
 * package manager. Pending orders are saved through MMKVUtils.savePayIndent and queried again on
 * later starts. Tests check the query count, the number of "/pay/status" requests and when the
 * saved order is dropped.
 */
package com.beldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.popup.PayDialog;
import app.popup.PayQueryDialog;
import app.popup.PcPayDialog;
import standin.BackendStandIn;
import z.ResponseDecoder;

public class PayTest extends SdkTest {

    /**
     * Entries read "cancel <orderNum>", "ok <orderId> <orderNo>" or "fail <orderId> <orderNo>".
     * orderId is the game's order number and orderNo the backend's one from lastOrderNo().
     */
    private final List<String> game = new CopyOnWriteArrayList<>();

    private void listen() {
        AwSDK.mPayListener = new PayListener() {
            public void onCancel(String orderNum) { game.add("cancel " + orderNum); }
            public void onSuccess(String orderId, String orderNo, String money) { game.add("ok " + orderId + " " + orderNo); }
            public void onFail(String orderId, String orderNo, String money, String content) { game.add("fail " + orderId + " " + orderNo); }
        };
    }

    // the game's pay call; returns the pay dialog
    private Dialog pay(String orderNum) {
        // Every order is for goods "gem" with amount "6". The method returns once the PayDialog
        // shows.
        PayData data = new PayData();
        data.orderNum = orderNum;
        data.goodsId = "gem";
        data.amount = "6";
        new PayDialog().showPayDialog(data);
        return page(PayDialog.class);
    }

    /**
     * Unlike click, advances the clock two seconds first, as the tests do before each pay or login
     * tap.
     */
    private void tap(Dialog d, String id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        click(d, id);
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private String lastOrderNo() {
        return BackendStandIn.lastOrder().orderNo;
    }

    @Test
    public void payDialogShowsConfiguredTypesAndCloseCancels() {
        // PAY_PC is what brings out bt_awcoin, while the missing WeChat type hides bt_wx.
        BackendStandIn.config.put("pay_type_list", List.of("PAY_ALIPAY", "PAY_PC"));
        startSdk();
        listen();
        // Opens the dialog only after the configured list has reached Constants.PAY_TYPE_LIST,
        // since the buttons follow that list.
        await(() -> Constants.PAY_TYPE_LIST.size() == 2);
        Dialog d = pay("g1");
        assertEquals(View.VISIBLE, view(d, "bt_alipay").getVisibility());
        assertEquals(View.GONE, view(d, "bt_wx").getVisibility());
        assertEquals(View.VISIBLE, view(d, "bt_awcoin").getVisibility());
        // Closing reports a cancel carrying the game's order number, "g1".
        click(d, "iv_close");
        await(() -> !game.isEmpty());
        assertEquals(List.of("cancel g1"), game);
    }

    @Test
    public void alipayUnpaidFailsAndPaidSucceeds() {
        login("ali");
        listen();
        // With the Alipay package present the tap goes through Alipay. The first attempt comes
        // back as a fail naming the backend's order.
        install("com.eg.android.AlipayGphone");
        tap(pay("g2"), "bt_alipay");
        await(() -> !game.isEmpty());
        assertEquals("fail g2 " + lastOrderNo(), game.get(0));

        // With this result status set, the next Alipay payment is reported to the game as ok.
        ResponseDecoder.nextResultStatus = "9000";
        tap(pay("g3"), "bt_alipay");
        await(() -> game.size() == 2);
        assertEquals("ok g3 " + lastOrderNo(), game.get(1));
    }

    @Test
    public void wechatQueryToastsNotPaidAndPendingOrderPaidAfterLoginTellsGame() {
        login("wx");
        boolean[] finished = {false};
        AwSDK.mPayFinishListener = () -> finished[0] = true;
        install("com.tencent.mm");
        tap(pay("g4"), "bt_wx");
        // Confirming in the query dialog queries the order. Still unpaid, it shows the aw_pay_fail
        // toast and calls mPayFinishListener.
        tap(page(PayQueryDialog.class), "tv_confirm");
        await(() -> ResourceUtil.getString("aw_pay_fail").equals(toast()));
        assertTrue(finished[0]);

        // logged in again while unpaid: queried once more, kept
        startSdk();
        // This start queries the saved order once, so queryNum becomes 1, and keeps it because it
        // is still unpaid.
        await(() -> MMKVUtils.getPayIndent() != null && MMKVUtils.getPayIndent().getQueryNum() == 1);
        BackendStandIn.markPaid(lastOrderNo());
        // Only now does the game listen, so the first thing game records is the result of the paid
        // order.
        listen();
        // This start finds the order paid, tells the game "ok g4", and drops the saved order.
        startSdk();
        await(() -> !game.isEmpty());
        assertEquals("ok g4 " + lastOrderNo(), game.get(0));
        assertNull(MMKVUtils.getPayIndent());
    }

    @Test
    public void coinPayRefusesTooLittleAndPaysWithEnough() {
        login("coin");
        listen();
        BackendStandIn.setCoins("coin", 50);
        tap(pay("g5"), "bt_awcoin");
        Dialog pc = page(PcPayDialog.class);
        assertEquals("Insufficient balance", ((TextView) view(pc, "tv_pc_pay")).getText().toString());
        // With 50 coins, tapping pay places no order, as the lastOrder() check below shows.
        tap(pc, "ll_pc_pay");
        tap(pc, "tv_to_recharge");
        // The recharge link opens the float ball's web view on the recharge page.
        await(() -> FloatBallHelper.get().webView != null);
        assertTrue(shadowOf(FloatBallHelper.get().webView).getLastLoadedUrl().contains("/page/recharge"));
        assertNull(BackendStandIn.lastOrder());
        click(pc, "iv_close");

        // A balance of 60 leaves exactly 0 after paying. So the order for amount "6" costs 60
        // coins, and 50 was too few.
        BackendStandIn.setCoins("coin", 60); // just the price
        tap(pay("g6"), "bt_awcoin");
        tap(page(PcPayDialog.class), "ll_pc_pay");
        await(() -> !game.isEmpty());
        assertEquals("ok g6 " + lastOrderNo(), game.get(0));
        assertEquals(0, BackendStandIn.coinsOf("coin"));
    }

    // an order left pending by an earlier start, unpaid at the backend
    private static void savePending(String orderNo, boolean h5) {
        BackendStandIn.Order o = new BackendStandIn.Order();
        o.orderNo = orderNo;
        BackendStandIn.orders.put(orderNo, o);
        PayData indent = new PayData();
        // Only sdkOrderNum and the h5 flag are set, so the game's orderNum stays unset.
        indent.setSdkOrderNum(orderNo);
        indent.setH5(h5);
        MMKVUtils.savePayIndent(indent);
    }

    @Test
    public void paidH5PendingOrderIsDroppedAndGameHearsNothing() {
        login("h5");
        listen();
        savePending("H5-1", true); // a recharge from the float ball's page
        BackendStandIn.markPaid("H5-1");
        startSdk();
        await(() -> MMKVUtils.getPayIndent() == null);
        // Runs the looper once more after the order is dropped, so any callback gets its chance
        // before game is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isEmpty());
    }

    @Test
    public void unpaidPendingOrderIsQueriedOnEachLoginAndDroppedOnceThreeQueriesFoundItUnpaid() {
        login("late");
        savePending("w9", false);
        // queries is a per-round copy the lambda can capture. Rounds 1, 2 and 3 leave queryNum at
        // 1, 2 and 3.
        for (int n = 1; n <= 3; n++) {
            int queries = n;
            startSdk();
            await(() -> MMKVUtils.getPayIndent().getQueryNum() == queries);
        }
        // The fourth start queries once more and drops the order, which makes 4 "/pay/status"
        // requests in all.
        startSdk();
        await(() -> MMKVUtils.getPayIndent() == null);
        assertEquals(4, Collections.frequency(BackendStandIn.calls, "/pay/status"));
    }
}
