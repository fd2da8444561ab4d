// Stand-in for WeChat share: pictures and links report WeChat as not installed.
package aw.core;

import android.app.Activity;
import android.content.Intent;

import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

/**
 * Share actions: text through the system share sheet; pictures and links through WeChat
 * (a stand-in here: WeChat is not installed).
 */
public class ShareHelper {

    /**
     * Shares the text (a link) through the system share sheet.
     */
    public static void shareText(Activity activity, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static void sharePicture(Activity activity, String base64, int type) {
        wxNotInstalled("sharePicture " + type);
    }

    public static void shareUrl(Activity activity, String title, String desc, String url, int type) {
        wxNotInstalled("shareUrl " + url + " " + type);
    }

    private static void wxNotInstalled(String action) {
        LogTool.e("WeChat not installed: " + action);
        ToastUtil.toast(ResourceUtil.getString("aw_wx_not_installed"));
    }
}
