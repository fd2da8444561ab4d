/*
 * Base callback for BaseResponse replies: success and failure both close the shared progress
 * dialog, and failures also toast a message and log the user out on type 401.
 */
package app.dialog;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import aw.core.LoginManager;
import net.ApiCallback;
import net.ApiError;

public class NetCallback<T extends BaseResponse> extends ApiCallback<T> {
    @Override
    public void onSuccess(T t) {
        ProgressDialogUtil.getInstance().close();
    }

    @Override
    public void onFail(ApiError error) {
        handleError(error, true);
    }

    /**
     * A null error returns right after the dialog closes. With showToast false, only the toast is
     * skipped.
     */
    public void handleError(ApiError error, boolean showToast) {
        ProgressDialogUtil.getInstance().close();
        if (error == null) {
            return;
        }
        String msg = error.getMessage();
        if (showToast) {
            String netErrorToast = ResourceUtil.getString("aw_net_fail_hint");
            // Type 1 always shows the generic network hint. Otherwise the error's own text is
            // shown, swapped for that hint when it mentions a failed connection.
            if (error.getType() == 1) {
                ToastUtil.toast(netErrorToast);
            } else if (!Kits.Empty.check(msg)) {
                if (msg.contains("failed to connect to")) {
                    msg = netErrorToast;
                }
                ToastUtil.toast(msg);
            }
        }

        // 401: 登录失效
        if (error.getType() == 401) {
            // With IS_TD set, a 401 causes no logout.
            if (Constants.IS_TD) {
                return;
            }
            LoginManager.logout();
        }

    }
}
