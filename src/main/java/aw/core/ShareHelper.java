package aw.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import wechat.WxMiniProgramHelper;

/**
 * Share actions: text through the system share sheet; pictures and links through WeChat (the OpenSDK).
 */
public class ShareHelper {

    /**
     * Shares the text (a link) through the system share sheet.
     */
    public static void shareText(Activity activity, String url, String title) {
        // The url goes in as the shared text, so a receiving app gets the link itself; title only
        // heads the chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        // The chooser shows the sheet even when the player has set a default app for text/plain.
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Shares the Base64 picture to the WeChat scene type.
     */
    public static void sharePicture(Activity activity, String base64, int type) {
        // Base64.DEFAULT also accepts line breaks; input that is not Base64 throws
        // IllegalArgumentException.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        share(new WXMediaMessage(new WXImageObject(BitmapFactory.decodeByteArray(bytes, 0, bytes.length))), type);
    }

    /**
     * Shares the link with its title and description to the WeChat scene type.
     */
    public static void shareUrl(Activity activity, String title, String desc, String url, int type) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = desc;
        share(message, type);
    }

    /**
     * type becomes the request's scene, the WeChat target of the share; the message carries the
     * content.
     */
    private static void share(WXMediaMessage message, int type) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        req.scene = type;
        WxMiniProgramHelper.send(req);
    }
}
