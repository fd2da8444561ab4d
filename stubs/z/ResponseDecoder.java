// Stand-in for the Alipay SDK's PayTask (payV2), here under its obfuscated name z.ResponseDecoder: no payment
// is made; every call answers "cancelled" (resultStatus 6001) unless a test's own call set the next answer.
package z;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class ResponseDecoder {

    // the resultStatus of the next answer (e.g. "9000" = paid); set by a test, used once
    public static volatile String nextResultStatus;

    // activity: the paying activity (the real PayTask shows its loading over it)
    public ResponseDecoder(Activity activity) {
    }

    /**
     * Answers the pay of orderInfo as Alipay's result map: resultStatus, result, memo.
     */
    public Map<String, String> decode(String orderInfo, boolean showLoading) {
        String status;
        synchronized (ResponseDecoder.class) {
            status = nextResultStatus;
            nextResultStatus = null;
        }
        if (status == null) {
            status = "6001";
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "6001".equals(status) ? "Payment cancelled" : "");
        return result;
    }
}
