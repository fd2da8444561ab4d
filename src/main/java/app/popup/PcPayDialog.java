/*
 * Shows a platform-coin payment confirmation that compares the static platformBalance with the
 * price pcCoin, and starts a PAY_PC payment when the balance covers it. showPcPay posts creation
 * through MainLooper, so showDialog builds the dialog on that looper. The affordability result is
 * fixed when the dialog is built, and the pay button reads it again.
 */
package app.popup;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import java.util.Map;

import app.dialog.AwDialog;
import api.AccountApi;
import report.GameSessionHelper;

public class PcPayDialog {

    public AwDialog dialog;
    /**
     * A snapshot taken in showDialog. Later balance changes do not update an open dialog.
     */
    public boolean canAfford;
    public final Activity activity = AwSDK.mActivity;

    /**
     * Static, read each time showDialog runs.
     */
    public static int platformBalance;
    public static int pcCoin;

    public static void showPcPay(PayData payData) {
        MainLooper.getInstance().post(() -> new PcPayDialog().showDialog(payData));
    }

    public final void showDialog(PayData payData) {
        dismissDialog();
        // Example: a balance of 500 against a price of 300 gives true. 100 against 300 gives
        // false. Equal amounts count as affordable.
        canAfford = platformBalance >= pcCoin;
        dialog = new AwDialog.Builder(activity,
                "aw_dialog_pc_pay",
                PcPayDialog.class.getName())
                .setWidthDp(320)
                .setClickListener(ResourceUtil.getId(activity, "iv_close"), this::onCloseClick)
                .setClickListener(ResourceUtil.getId(activity, "tv_to_recharge"), (v) -> FloatBallHelper.get().showWebDialog(Constants.PC_CHARGE_MENU))
                .setClickListener(ResourceUtil.getId(activity, "ll_pc_pay"), (v) -> onPayClick(payData, v))
                .build();
        dialog.show();
        // Back is consumed. Only the close button dismisses the dialog.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        TextView tv_platform_balance = dialog.findViewById(ResourceUtil.getId(activity, "tv_platform_balance"));
        TextView tv_pc_pay = dialog.findViewById(ResourceUtil.getId(activity, "tv_pc_pay"));

        // Appending "" makes a String, so setText shows the number instead of treating the int as
        // a resource id.
        tv_platform_balance.setText(platformBalance + "");
        if (canAfford) {
            // Builds the label as the pay prefix, the coin amount, then the coin unit.
            tv_pc_pay.setText(ResourceUtil.getString("aw_pay") + pcCoin + ResourceUtil.getString("aw_pc_coin"));
        } else {
            tv_pc_pay.setText(ResourceUtil.getString("aw_insufficient_balance"));
        }
    }

    public void startPcPay(PayData payData) {
        // Taps inside the guard window are dropped before any event or request.
        if (ClickUtils.isFastClick()) {
            return;
        }

        // The session is notified before the start event is saved.
        GameSessionHelper.onPayStart();

        // 埋点
        EventData.EventsBean event = new EventData.EventsBean();
        event.event = "app_pay_start";
        Map<String, Object> properties = event.properties;
        properties.put("goods_name", payData.goodsName);
        properties.put("goods", payData.goodsId);
        double amount = 0;
        try {
            amount = Double.parseDouble(payData.amount);
        } catch (Exception ignored) {}
        properties.put("amount", amount);
        properties.put("pay_type", "平台币");
        MMKVUtils.saveEventData(event);

        // The dialog is not dismissed here and stays open during the request.
        AccountApi.pay("PAY_PC", payData);
    }

    private void onPayClick(PayData payData, View v) {
        // When the balance is short, tapping pay does nothing. The recharge link is the way
        // forward.
        if (canAfford) {
            startPcPay(payData);
        }
    }

    private void onCloseClick(View v) {
        dismissDialog();
    }

    public final void dismissDialog(){
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
