// Stand-in for the WeChat OpenSDK (login, authorize, mini program): WeChat is not installed here, so each call
// reports that, as the SDK does when WeChat is missing.
package wechat;

import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

/**
 * WeChat login, authorization and mini-program launch.
 */
public class WxMiniProgramHelper {

    public static void wxLogin() {
        notInstalled("wxLogin");
    }

    public static void authorize() {
        notInstalled("authorize");
    }

    public static void launchMiniProgram(String appid, String path, int miniEnv) {
        notInstalled("launchMiniProgram " + appid + " " + path + " " + miniEnv);
    }

    private static void notInstalled(String action) {
        LogTool.e("WeChat not installed: " + action);
        ToastUtil.toast(ResourceUtil.getString("aw_wx_not_installed"));
    }
}
