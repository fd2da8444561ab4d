/*
 * Confirms a payment with the user after checkout and checks the order's real status with the
 * server. showPayDialog shows a prompt whose cancel and confirm buttons both lead to
 * reportPayResult. That method logs an event, closes the prompt and queries the order status;
 * closing the prompt also notifies the SDK's pay finish listener. queryPayIndent runs apart from
 * any dialog: it re-checks the order kept in MMKV storage and either reports it paid to the
 * channel or counts one more failed query.
 */
package app.popup;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.PayFinishListener;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import api.AccountApi;
import app.dialog.AwDialog;
import app.dialog.NetCallback;
import channel.ChannelConfig;
import net.ApiError;

public class PayQueryDialog {

    /**
     * Taken from AwSDK.mActivity once, at construction, so this instance keeps using that activity
     * even if the SDK's current activity changes later.
     */
    public final Activity activity;
    public AwDialog dialog;

    public PayQueryDialog() {
        activity = AwSDK.mActivity;
    }

    public void showPayDialog(PayData indent) {
        dismissDialog();

        String token = MMKVUtils.getToken();
        // Without a login token nothing is shown, and the pay finish listener is not called by
        // this method.
        if (Kits.Empty.check(token)) {
            return;
        }

        dialog = new AwDialog.Builder(activity, "aw_dialog_query_pay_indent", PayQueryDialog.class.getName())
                .setWidthDp(320)
                .setClickListener(ResourceUtil.getId(activity, "tv_cancel"), v -> onCancelClick(indent, v))
                .setClickListener(ResourceUtil.getId(activity, "tv_confirm"), v -> onConfirmClick(indent, v))
                .build();
        dialog.show();
        // Returning true for the back key consumes it, so the prompt can be left only through its
        // cancel and confirm buttons.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        // Runs on every dismissal of this dialog, including the one in reportPayResult, so the
        // finish listener is notified whichever button was pressed.
        dialog.setOnDismissListener(dialog -> {
            LogTool.e("AwSDK.mPayFinishListener==" + AwSDK.mPayFinishListener);
            PayFinishListener payFinishListener = AwSDK.mPayFinishListener;
            if (payFinishListener != null) {
                LogTool.e("AwSDK.mPayFinishListener.onFinish()");
                payFinishListener.onFinish();
            }
        });

        ImageView iv_logo = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        // An empty Constants.LOGO_RES hides the logo instead of resolving a drawable id for it.
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            iv_logo.setVisibility(View.GONE);
        } else {
            iv_logo.setImageDrawable(ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES)));
        }
    }

    private void onConfirmClick(PayData indent, View v) {
        reportPayResult(indent, true);
    }

    private void onCancelClick(PayData indent, View v) {
        reportPayResult(indent, false);
    }

    public void reportPayResult(PayData indent, boolean success) {
        // An amount that is null or will not parse is reported as 0. For example "12.5" gives
        // 12.5, while "" throws, the exception is caught, and 0 is sent.
        double amount = 0;
        try {
            amount = Double.parseDouble(indent.amount);
        } catch (Exception e) {
        }
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = success ? "app_pay_user_ok" : "app_pay_user_cancel";
        eventsBean.properties.put("goods_name", indent.goodsName);
        eventsBean.properties.put("goods", indent.goodsId);
        eventsBean.properties.put("amount", amount);
        // Only the exact pay type "PAY_WEIXIN" gets the first label; every other value gets the
        // second.
        eventsBean.properties.put("pay_type", indent.getPayType().equals("PAY_WEIXIN") ? "微信" : "支付宝");
        MMKVUtils.saveEventData(eventsBean);
        dismissDialog();
        // The progress indicator is shown only after a confirm press.
        if (success) {
            ProgressDialogUtil.getInstance().show(activity);
        }
        AccountApi.queryIndentStatus(indent.getSdkOrderNum(), new NetCallback<IndentStatusBean>() {
            @Override
            public void onSuccess(IndentStatusBean response) {
                super.onSuccess(response);
                IndentStatusBean.DataBean data = response.data;
                // A non-zero status counts as paid and is announced after either button. A zero or
                // missing status shows the failure toast only after a confirm press, so a
                // cancelled order stays silent.
                if (data != null && data.status != 0) {
                    ToastUtil.toast(ResourceUtil.getString("aw_pay_success"));
                } else if (success) {
                    ToastUtil.toast(ResourceUtil.getString("aw_pay_fail"));
                }
            }

            @Override
            public void onError(ApiError error) {
                // Network errors get the default handling only after a confirm press; after cancel
                // they are dropped.
                if (success) {
                    super.onError(error);
                }
            }
        });
    }

    public final void dismissDialog() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * Static and tied to no dialog, so it can settle an order stored by MMKVUtils.savePayIndent at
     * any time. It does nothing when no order is stored.
     */
    public static void queryPayIndent() {
        PayData indent = MMKVUtils.getPayIndent();
        if (null == indent) {
            return;
        }

        AccountApi.queryIndentStatus(indent.getSdkOrderNum(), new NetCallback<IndentStatusBean>() {
            @Override
            public void onSuccess(IndentStatusBean response) {
                // A non-zero status hands the stored order to the channel as paid. A zero status,
                // missing data or a network error each count as one failed query.
                IndentStatusBean.DataBean data = response.data;
                if (data != null && data.status != 0) {
                    ChannelConfig.onPaySuccess(indent);
                } else {
                    increaseQueryNum(indent);
                }
            }

            @Override
            public void onError(ApiError error) {
                increaseQueryNum(indent);
            }

            // Stores the pending indent with a raised query count; drops it after three queries
            public void increaseQueryNum(PayData indent) {
                if (null == indent) {
                    return;
                }

                // Worked count: an order stored with 0 is saved again with 1, 2 and 3 after
                // successive failures. The next failure reads 3 and clears the stored order, so it
                // is cleared on the fourth failed query.
                int payQueryNum = indent.getQueryNum();
                if (payQueryNum >= 3) {
                    MMKVUtils.savePayIndent(null);
                    return;
                }
                payQueryNum++;
                indent.setQueryNum(payQueryNum);
                MMKVUtils.savePayIndent(indent);
            }
        });
    }
}
