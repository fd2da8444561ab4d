/*
 * Handles a payment result end to end. startPay stores the order data in static fields, decodes
 * the payment response on a network thread, and posts the decoded map to a static Handler. The
 * Handler turns the map into a PayResult and records an app_pay_ok or app_pay_failed event with
 * goods and amount. It then either reloads the floating web view for H5 orders or tells the game
 * through AwSDKNotifier. The Handler reads the order from the static fields only when the message
 * arrives, so a second startPay before then changes which order is reported.
 */
package pay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import java.util.Map;

import z.ResponseDecoder;

public class PayManager {

    /**
     * Volatile because startPay writes it on the caller's thread while the Handler reads it on its
     * looper thread.
     */
    public static volatile PayData payData;
    public static volatile PayResultBean.DataBean payResult;
    public static PayData getPayData() {
        return payData;
    }

    public static PayResultBean.DataBean getPayResult() {
        return payResult;
    }

    public static void startPay(PayResultBean.DataBean data, PayData mPayData) {
        payResult = data;
        payData = mPayData;
        AppExecutors.getInstance().networkIO().execute(() -> {

            ResponseDecoder d = new ResponseDecoder(AwSDK.mActivity);

            LogTool.d("拉支付宝response：" + data.response);

            // Decoding happens off the calling thread; only the resulting map crosses back, as
            // msg.obj with what set to 1.
            Map<String, String> map = d.decode(data.response, true);
            Message message = new Message();
            message.what = 1;
            message.obj = map;
            handler.sendMessage(message);
        });
    }

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that first
     * initialises PayManager; that thread must have a looper.
     */
    public static final Handler handler = new Handler(new Handler.Callback() {
        @SuppressWarnings("all")
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                //支付宝
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                // TextUtils.equals is null-safe, so a missing status is treated as a failure.
                String resultStatus = payResult.getResultStatus();
                EventData.EventsBean eventsBean = new EventData.EventsBean();
                Map<String, Object> properties = eventsBean.properties;
                properties.put("goods_name", PayManager.getPayData().goodsName);
                properties.put("goods", PayManager.getPayData().goodsId);
                // A null or unparsable amount is reported as 0 instead of aborting the event.
                double amt = 0D;
                try {
                    amt = Double.parseDouble(PayManager.getPayData().amount);
                } catch (Exception e) {

                }
                properties.put("amount",amt);
                properties.put("pay_type","支付宝");
                // resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    //支付成功
                    eventsBean.event = "app_pay_ok";
                    MMKVUtils.saveEventData(eventsBean);
                    PayManager.getPayData().setPayType("alipay");
                    channel.ChannelConfig.reportPay(PayManager.getPayData()); //上报
                    // H5 orders finish by reloading the web view, and the game's success listener
                    // is not called for them.
                    if (PayManager.getPayData().isH5()) {
                        FloatBallHelper.get().webViewReLoad();
                        return true;
                    }
                    AwSDKNotifier.paySuccessListener(PayManager.getPayData().orderNum, PayManager.getPayResult().ORDER_NO, "PAY_ALIPAY");
                } else {
                    //支付失败
                    eventsBean.event = "app_pay_failed";
                    // On failure, the whole PayResult is added as JSON under err_msg before the
                    // event is saved.
                    properties.put("err_msg",FastJsonUtils.toJson(payResult));
                    MMKVUtils.saveEventData(eventsBean);
                    if (PayManager.getPayData().isH5()) {
                        return true;
                    }
                    AwSDKNotifier.payFailListener(PayManager.getPayData().orderNum, PayManager.getPayResult().ORDER_NO, "PAY_ALIPAY", payResult.getMemo());
                }
            }
            // Every message is reported as handled, including those whose what is not 1.
            return true;
        }
    });
}
