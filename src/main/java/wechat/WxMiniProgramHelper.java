/*
 * Turns login, authorization and mini-program launches into WeChat OpenSDK requests that all go
 * through send. Login and authorize build the same user-info auth request and differ only in its
 * state string. Send creates a new IWXAPI from AwSDK.mActivity on each call, and drops the request
 * with a log and a toast when WeChat is missing.
 */
package wechat;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat login, authorization and mini-program launch through the WeChat OpenSDK (Constants.WX_APP_ID).
 */
public class WxMiniProgramHelper {

    public static void wxLogin() {
        sendAuth("login");
    }

    public static void authorize() {
        sendAuth("authorize");
    }

    public static void launchMiniProgram(String appid, String path, int miniEnv) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = appid;
        req.path = path;
        req.miniprogramType = miniEnv;
        send(req);
    }

    private static void sendAuth(String state) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat returns this state in the auth response, and it is the only thing that tells a
        // login reply from an authorize reply.
        req.state = state;
        send(req);
    }

    /**
     * Sends the request to WeChat, registered with the config's app id; toasts when WeChat is not installed.
     */
    public static void send(BaseReq req) {
        IWXAPI api = WXAPIFactory.createWXAPI(AwSDK.mActivity, Constants.WX_APP_ID, true);
        if (!api.isWXAppInstalled()) {
            LogTool.e("WeChat not installed: " + req.getClass().getName());
            ToastUtil.toast(ResourceUtil.getString("aw_wx_not_installed"));
            return;
        }
        // Registration comes after the install check, so nothing is registered when WeChat is
        // absent.
        api.registerApp(Constants.WX_APP_ID);
        api.sendReq(req);
    }
}
