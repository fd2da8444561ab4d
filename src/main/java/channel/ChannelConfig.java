// Stand-in for the channel's ad platform: the login and pay reports to it are logged only.
package channel;

import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;

/**
 * Distribution channel: its id, and the login / pay reports to the channel's ad platform
 * (a plain stand-in here: the reports are logged).
 */
public class ChannelConfig {

    /**
     * "0" until AwSDK.init overwrites it from the manifest's aw_channel_id.
     */
    public static volatile String channelId = "0";

    /**
     * Reports a completed login to the channel.
     */
    public static void reportChannel(String loginType) {
        LogTool.d("channel " + channelId + " login: " + loginType);
    }

    /**
     * Reports a paid order to the channel.
     */
    public static void reportPay(PayData payData) {
        // Missing order fields print as "null" rather than failing the log line.
        LogTool.d("channel " + channelId + " pay: " + payData.orderNum + " " + payData.amount + " " + payData.getPayType());
    }

    /**
     * A pending order was found paid: report it, tell the game (an H5 order reloads the page instead), drop the
     * saved order.
     */
    public static void onPaySuccess(PayData payData) {
        // Order matters: report, then tell the game or reload the page, and only then drop the
        // saved order so it is not found pending again.
        reportPay(payData);
        if (payData.isH5()) {
            FloatBallHelper.get().webViewReLoad();
        } else {
            AwSDKNotifier.paySuccessListener(payData.orderNum, payData.getSdkOrderNum(), payData.getPayType());
        }
        // null clears the saved pending order.
        MMKVUtils.savePayIndent(null);
    }
}
