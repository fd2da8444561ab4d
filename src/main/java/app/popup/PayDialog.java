/*
 * Shows the payment-method picker for one order and starts payment through AccountApi.
 * showPayDialog records a window-shown event and builds the dialog with a close button, two
 * app-payment buttons and a platform-coin button. It then reveals the buttons whose types appear
 * in Constants.PAY_TYPE_LIST. App payments go through startPay, which checks installation and a
 * fast-click guard before dismissing and calling AccountApi.pay. Closing reports a cancel to the
 * registered PayListener.
 */
package app.popup;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import java.util.Map;

import app.dialog.AwDialog;
import api.AccountApi;

public class PayDialog {

    /**
     * Replaced on each showPayDialog and closed through dismissDialog.
     */
    public AwDialog dialog;

    public void showPayDialog(PayData payData) {
        // 埋点
        EventData.EventsBean event = new EventData.EventsBean();
        event.event = "app_pay_window_show";
        Map<String, Object> properties = event.properties;
        properties.put("goods_name", payData.goodsName);
        properties.put("goods", payData.goodsId);
        // Example: "6.00" gives 6.0. A null or non-numeric amount falls back to 0, so the event is
        // still saved.
        double amount = 0;
        try {
            amount = Double.parseDouble(payData.amount);
        } catch (Exception ignored) {}
        properties.put("amount", amount);
        MMKVUtils.saveEventData(event);

        Activity activity = AwSDK.mActivity;
        // Any dialog this instance already has open is closed before it is replaced.
        dismissDialog();
        dialog = new AwDialog.Builder(activity,
                "aw_dialog_pay",
                PayDialog.class.getName())
                .setWidthDp(320)
                .setClickListener(ResourceUtil.getId(activity, "iv_close"), (v) -> onCancelClick(payData, v))
                .setClickListener(ResourceUtil.getId(activity, "bt_wx"), (v) -> onWxClick(payData, v))
                .setClickListener(ResourceUtil.getId(activity, "bt_alipay"), (v) -> onAlipayClick(payData, v))
                .setClickListener(ResourceUtil.getId(activity, "bt_awcoin"), (v) -> {
                    // Repeated taps inside the guard window are dropped. The picker stays open
                    // while the coin payment is requested.
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    AccountApi.requestPcPay(payData);
                })
                .build();
        dialog.show();
        // Back is consumed, so the order can only be left through the close button.
        dialog.setOnKeyListener((dialog, keyCode, keyEvent) -> keyCode == KeyEvent.KEYCODE_BACK);

        Button btn_wx = dialog.findViewById(ResourceUtil.getId(activity, "bt_wx"));
        Button btn_alipay = dialog.findViewById(ResourceUtil.getId(activity, "bt_alipay"));
        Button btn_awcoin = dialog.findViewById(ResourceUtil.getId(activity, "bt_awcoin"));

        // 按可用的支付方式显示按钮
        for (String payType : Constants.PAY_TYPE_LIST) {
            // Buttons are only ever made visible here. A button whose type is absent from the list
            // keeps the layout's visibility, and unrecognised entries are ignored.
            if (payType.equals("PAY_ALIPAY")) {
                btn_alipay.setVisibility(View.VISIBLE);
            } else if (payType.equals("PAY_WEIXIN")) {
                btn_wx.setVisibility(View.VISIBLE);
            }
            // A separate check, independent of the two app types above.
            if (payType.equals("PAY_PC")) {
                btn_awcoin.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onCancelClick(PayData payData, View v) {
        MMKVUtils.saveEventData("app_pay_window_close");
        PayListener payListener = AwSDK.mPayListener;
        if (payListener != null) {
            // The listener receives the order number. With no listener, only the event and the
            // dismissal happen.
            payListener.onCancel(payData.orderNum);
        }
        dismissDialog();
    }

    private void onWxClick(PayData payData, View v) {
        startPay(payData, Kits.Package.isWXInstalled(), "PAY_WEIXIN");
    }

    private void onAlipayClick(PayData payData, View v) {
        startPay(payData, Kits.Package.isAliPayInstalled(), "PAY_ALIPAY");
    }

    public void startPay(PayData payData, boolean isInstalled, String payType) {
        // A tap on an app that is not installed is silently ignored.
        if (!isInstalled) {
            return;
        }
        if (ClickUtils.isFastClick()) {
            return;
        }
        dismissDialog();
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
        // Any type other than PAY_WEIXIN is logged with the second label.
        properties.put("pay_type", payType.equals("PAY_WEIXIN") ? "微信" : "支付宝");
        MMKVUtils.saveEventData(event);

        AccountApi.pay(payType, payData);
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
