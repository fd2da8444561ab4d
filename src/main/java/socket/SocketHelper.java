/*
 * Static entry points for the SDK's socket channel. initSdk starts the socket and heartbeat once.
 * The report and request methods build JSON, wrap it in SocketReportData, and pass it to one of
 * two senders. sendMessage sends through the SocketClient and registers a reply callback keyed by
 * the message id; sendPacket pushes packed bytes through SocketManager with no callback. Game and
 * ad reports are stored with MMKVUtils before sending and cleared by the reply callback, so
 * resendSavedMessages can replay any that were never answered. handleServerPush handles
 * unsolicited commands: notice lists and data for the game.
 */
package socket;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.ActiveReportData;
import com.beldano.sdk.bean.AdReportData;
import com.beldano.sdk.bean.FirstStartData;
import com.beldano.sdk.bean.GameReportData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PushNoticeData;
import com.beldano.sdk.bean.SocketMessageEnums;
import com.beldano.sdk.bean.SocketMessageProtocol;
import com.beldano.sdk.bean.SocketReadData;
import com.beldano.sdk.bean.SocketReportData;
import com.beldano.sdk.floatball.floatballview.RollMessageManager;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.PermissionsUtil;
import com.beldano.sdk.util.SocketUtils;
import com.beldano.sdk.util.StringZipUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;

import channel.ChannelConfig;
import h1.SocketCallback;
import r1.SocketClient;
import aw.core.ConfigApi;
import aw.core.LoginManager;

public class SocketHelper {
    /**
     * Set by the first initSdk call and not reset in this class, so later calls do nothing.
     */
    public static volatile boolean initialized = false;
    /**
     * Checked before the first-start report and the delayed active report; both are skipped while
     * it is false.
     */
    public static volatile boolean connected = false;

    public static void handleServerPush(SocketReadData socketReadData) {
        // When parsing yields null the push is ignored; both cases read the body as UTF-8.
        SocketMessageProtocol socketMsg = parseProtocol(socketReadData);
        if (socketMsg == null) {
            return;
        }
        short cmd = socketMsg.cmd;
        String body = readBodyString(socketMsg);
        switch (cmd) {
            case 300://处理服务端推送
                LogTool.v("处理服务端推送Cmd:"+cmd);
                LogTool.v("处理服务端推送Body:"+body);
                List<PushNoticeData> pushList = FastJsonUtils.toList(body,PushNoticeData.class);
                // An empty push list returns before the merge, leaving the shown notices as they
                // were.
                if (Kits.Empty.check(pushList)){
                    return;
                }
                // dataList aliases RollMsgView.notices, so the merge below edits the displayed
                // list in place.
                List<PushNoticeData> dataList = RollMsgView.notices;
                if (Kits.Empty.check(dataList)){
                    RollMsgView.notices = pushList;//数据不存在，直接赋值
                    dataList = pushList;
                }else {//数据存在（有新数据，或者移除/更新某个公告）
                    for (PushNoticeData push : pushList) {
                        boolean add = true;
                        ListIterator<PushNoticeData> iterator = dataList.listIterator();
                        while (iterator.hasNext()){
                            PushNoticeData next = iterator.next();
                            // A pushed is_close is copied only while the stored notice is open
                            // (0). Stored id 7 open plus pushed id 7 closed closes it, but stored
                            // closed plus pushed open stays closed.
                            if (push.notice_id == next.notice_id) {
                                if (next.is_close == 0){
                                    //未主动关闭的，更新动作
                                    next.is_close = push.is_close;
                                }
                                //有旧数据，不添加新数据
                                add = false;
                            }
                        }
                        // The inner loop has already run to the end, so iterator.add appends the
                        // new notice after all existing ones.
                        if (add) {
                            //没旧数据，添加新数据
                            iterator.add(push);
                        }
                    }
                }
                //最后，判断是否显示
                if (!Kits.Empty.check(dataList)){
                    // The view is shown if at least one notice has is_close 0; notices with
                    // is_close 1 and 0 show it, all 1 hide it.
                    boolean show = false;
                    for (PushNoticeData data : dataList) {
                        if (data.is_close == 0){
                            show = true;
                            break;
                        }
                    }
                    if (show){
                        RollMessageManager.getInstance().show(true);
                    }else {
                        RollMessageManager.getInstance().hide();
                    }
                }else {
                    RollMessageManager.getInstance().hide();
                }
                break;
            case 211://处理服务端推送下发
                LogTool.v("处理服务端推送下发Body:"+body);
                // The body string is passed to the game unchanged.
                AwSDKNotifier.notifyGameIssued(body);
                break;
            default:
                break;
        }
    }

    public static void initSdk() {
        if (initialized) {
            return;
        }
        // The flag is set before the work, so a second call returns even while initialisation
        // runs. Socket setup comes before the heartbeat so the heartbeat starts on the configured
        // manager.
        initialized = true;
        // (1) Socket Initialization
        SocketInitializer.initSocket(AwSDK.mApplication);
        // (2) Heart Beat
        SocketInitializer.sendHeartBeat();
    }

    public static void reportEnterServer() {
        //登陆上报 全局上报
        sendLogin();
        //游戏上报
        if (ConfigApi.gameEntered) {
            // Sent only after the game has been entered; time and regTime are both the current
            // time in seconds.
            GameReportData data = new GameReportData();
            data.reportType = "entersvr";
            data.time = System.currentTimeMillis() / 1000;
            data.regTime = System.currentTimeMillis() / 1000;
            sendGameReport(data);
        }
    }

    public static void sendFirstStartReport() {
        if (!connected) {
            return;
        }
        // Skips once setNoFirstStartReport has run, which happens in sendMessage's 10089 reply
        // case.
        if (!MMKVUtils.isNeedFirstStartReport()) {
            return;
        }
        FirstStartData data = new FirstStartData();
        data.event_name = "sys.startup.first";
        String channelId = ChannelConfig.channelId;
        data.channel_id = Kits.Empty.check(channelId) ? "0" : channelId;
        Map<String, String> map = new HashMap<>();
        map.put("packet_name", DeviceUtil.getPackageName());
        map.put("mac", DeviceUtil.getMac());
        // The properties map becomes a JSON string first, then is embedded as a string field of
        // the outer JSON.
        data.event_properties = FastJsonUtils.toJson(map);
        String reportJson = FastJsonUtils.toJson(data);
        sendMessage(new SocketMessageEnums.FirstStartReportMsg(buildHeaderId(), reportJson));
    }

    public static void scheduleActiveReport() {
        //先看是否上报过
        if (!MMKVUtils.isNeedActiveReport()) {
            return;
        }
        // After 2000 ms the report is abandoned, not retried, if the socket is down or a
        // permission request is pending; it also needs AwSDK.mActivity set.
        MainLooper.getInstance().postDelayed(() -> {
            if (!connected) {//如果未连接，放弃上报
                return;
            }
            if (!PermissionsUtil.hasPermission) {//如果存在未处理的权限请求，放弃上报
                return;
            }
            //再看是否上报过
            if (!MMKVUtils.isNeedActiveReport()) {
                return;
            }
            ActiveReportData data = new ActiveReportData();
            if (Kits.Empty.check(data.channel_id)) {
                data.channel_id = "0";
            }
            // IMEI is preferred; OAID is used when IMEI is empty.
            data.device_id = !Kits.Empty.check(Constants.IMEI) ?
                    Constants.IMEI : Constants.OAID;
            String carrier = DeviceUtil.getProvidersName();
            // carrier keeps its default when the provider name is "unknow".
            if (!carrier.equals("unknow")) {
                data.carrier = carrier;
            }
            WindowManager wm = (WindowManager) AwSDK.mActivity.
                    getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // Formatted as width*height in pixels, for example 1080*2340.
            data.screen = width + "*" + height;
            String reportJson = FastJsonUtils.toJson(data);
            sendMessage(new SocketMessageEnums.ActiveReportMsg(
                    buildHeaderId(),
                    reportJson));
        }, 2000);
    }

    public static void sendLogin() {
        // With no stored user info nothing is sent. The packet goes through sendPacket, so it gets
        // no reply callback and is not stored for resend.
        if (MMKVUtils.getUserInfo() == null) {
            return;
        }
        SocketMessageEnums.LoginMsg msg = new SocketMessageEnums.LoginMsg(
                buildHeaderId(),
                FastJsonUtils.toJson(new SocketReportData())
        );
        sendPacket(msg);
    }

    public static void sendGameReport(GameReportData data) {
        LoginResultBean.DataBean loginData = MMKVUtils.getUserInfo();
        if (loginData == null) {
            // A missing user triggers a logout instead of a report.
            LoginManager.logout();
            return;
        }
        String appId = Constants.APP_ID;
        String channelId = ChannelConfig.channelId;
        String imei = Constants.IMEI;
        String imei2 = Constants.IMEI2;
        String oaid = Constants.OAID;
        String openId = loginData.account;
        String eventType = data.reportType;
        String nickName = data.nickName;
        String serverId = data.serverId;
        String roleId = data.roleId;
        long postTime = data.time;
        long regTime = data.regTime;
        int level = data.level;
        String ext = data.ext;
        // Plain concatenation in this order: level 5 and postTime 1000 give APP_ID, channelId,
        // "5", openId, "1000", then the fixed suffix. A null channelId or openId appears as
        // "null". The MD5 of that string is sent as sign.
        String signKey = Constants.APP_ID + channelId + level + openId + postTime + "SIGN_SALT_PLACEHOLDER";
        String sign = MD5Util.md5Encode(signKey);
        Map<String, Object> map = new HashMap<>();
        map.put("appid", appId);
        map.put("channelid", channelId);
        map.put("imei", imei);
        map.put("imei2", imei2);
        map.put("oaid", oaid);
        map.put("openid", openId);
        map.put("eventtype", eventType);
        map.put("nickname", nickName);
        map.put("serverid", serverId);
        map.put("roleid", roleId);
        map.put("posttime", postTime);
        map.put("regtime", regTime);
        map.put("level", level);
        map.put("ext", ext);
        map.put("sign", sign);
        String dataJson = FastJsonUtils.toJson(map);
        // The field map is JSON-encoded, then wrapped in SocketReportData and encoded again.
        String reportJson = FastJsonUtils.toJson(new SocketReportData(dataJson));
        // A fresh non-negative int below Integer.MAX_VALUE for each report.
        int randId = new Random().nextInt(Integer.MAX_VALUE);
        SocketMessageEnums.GameReportMsg msg = new SocketMessageEnums.GameReportMsg(
                buildHeaderId(),
                randId,
                reportJson
        );
        // Saved before sending so resendSavedMessages can repeat it if no reply comes; the default
        // reply case in sendMessage clears it.
        MMKVUtils.saveSocketData(msg);
        sendMessage(msg);
    }

    public static void sendAdReport(AdReportData data) {
        //补齐一些数据
        data.setToken(MMKVUtils.getToken());
        if (Kits.Empty.check(data.getToken())){
            LoginManager.logout();
            return;
        }
        String socketJson = FastJsonUtils.toJson(data);
        String report = FastJsonUtils.toJson(new SocketReportData(socketJson));

        int randId = new Random().nextInt(Integer.MAX_VALUE);
        SocketMessageEnums.AdReportMsg msg = new SocketMessageEnums.AdReportMsg(
                buildHeaderId(),
                randId, report);
        // Persisted and cleared the same way as game reports.
        MMKVUtils.saveSocketData(msg);
        sendMessage(msg);
    }

    public static void requestUserGameInfo() {
        // requestUserGameInfo, saveUserInfo and exchangeGameProp all log out without a token; the
        // game config methods below do not check it.
        if (Kits.Empty.check(MMKVUtils.getToken())) {
            LoginManager.logout();
            return;
        }
        String reportJson = FastJsonUtils.toJson(new SocketReportData());
        sendMessage(new SocketMessageEnums.GetUserGameMsg(buildHeaderId(), reportJson));
    }

    public static void saveUserInfo(String extDataJson) {
        if (Kits.Empty.check(MMKVUtils.getToken())) {
            LoginManager.logout();
            return;
        }
        String reportJson = FastJsonUtils.toJson(new SocketReportData(extDataJson));
        // Sent without a reply callback, unlike requestUserGameInfo.
        sendPacket(new SocketMessageEnums.SaveUserInfoMsg(
                buildHeaderId(),
                reportJson
        ));
    }

    public static void getGameConfig(String key) {
        Map<String, String> map = new HashMap<>();
        map.put("key", key);
        String dataJson = FastJsonUtils.toJson(map);
        String reportJson = FastJsonUtils.toJson(new SocketReportData(dataJson));
        // Uses sendMessage, so a reply can reach the callback; saveGameConfig uses sendPacket and
        // gets none.
        sendMessage(new SocketMessageEnums.GetGameConfigMsg(buildHeaderId(), reportJson));
    }

    public static void saveGameConfig(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put("key", key);
        map.put("value", value);
        String dataJson = FastJsonUtils.toJson(map);
        String reportJson = FastJsonUtils.toJson(new SocketReportData(dataJson));
        sendPacket(new SocketMessageEnums.SaveGameConfigMsg(buildHeaderId(), reportJson));
    }

    public static void exchangeGameProp(String data) {
        if (Kits.Empty.check(MMKVUtils.getToken())) {
            LoginManager.logout();
            return;
        }
        String reportJson = FastJsonUtils.toJson(new SocketReportData(data));
        sendMessage(new SocketMessageEnums.ExchangeGameProp(buildHeaderId(), reportJson));
    }

    public static void sendMessage(SocketMessageProtocol msg) {
        if (msg == null) {
            return;
        }
        //上报的msg id（主动）
        int msgId = msg.getMsgId();

        LogTool.v("aw_socket", "上报msgId："+msgId);

        SocketClient client = SocketManager.getInstance().getClient();
        // With no client the message is dropped, though stored game and ad reports stay for a
        // later resend.
        if (client == null) {
            return;
        }
        client
                .send(msg)
                .setCallback(new SocketCallback(msgId) {
                    @Override
                    public void onReceive(SocketReadData socketReadData) {
                        SocketMessageProtocol reply = parseProtocol(socketReadData);
                        String body = readBodyString(reply);
                        switch (msgId) {
                            case 10086://兼容处理：最多解压两次
                                // An empty body is forwarded as is. For the matching APP_ID,
                                // decompression stops as soon as the text starts with "{", so a
                                // once-compressed body is forwarded after one uncompress. Other
                                // app ids get the raw body.
                                if (Kits.Empty.check(body)) {
                                    AwSDKNotifier.notifyGameUserInfo(body);
                                    break;
                                }
                                LogTool.v("aw_socket", "解压前长度：" + body.length());
                                if (Constants.APP_ID.equals("APP_ID_PLACEHOLDER")) {
                                    String unzipStr;
                                    if (body.startsWith("{")) {
                                        //代表不需要解压
                                        AwSDKNotifier.notifyGameUserInfo(body);
                                        LogTool.v("aw_socket", "兼容《示例游戏》，不解压。" + body.length());
                                        break;
                                    }

                                    unzipStr = StringZipUtil.uncompress(body);
                                    if (unzipStr.startsWith("{")) {
                                        //代表不需要再解压
                                        AwSDKNotifier.notifyGameUserInfo(unzipStr);
                                        LogTool.v("aw_socket", "兼容《示例游戏》，只解压一次。" + unzipStr.length());
                                        break;
                                    }

                                    unzipStr = StringZipUtil.uncompress(unzipStr);
                                    AwSDKNotifier.notifyGameUserInfo(unzipStr);
                                    LogTool.v("aw_socket", "兼容《示例游戏》，解压二次。" + unzipStr.length());
                                } else {
                                    AwSDKNotifier.notifyGameUserInfo(body);
                                }
                                break;
                            // This case and the next two break before the default branch, so they
                            // leave any stored socket data in place.
                            case 10087:
                                AwSDKNotifier.notifyGameConfigInfo(body);
                                break;
                            case 10088:
                                MMKVUtils.setNotNeedActiveReport();//激活上报成功，标记为不需要再上报
                                break;
                            case 10089:
                                MMKVUtils.setNoFirstStartReport();//首次启动上报成功，标记为不需要再上报
                                break;
                            case 10090:
                                AwSDKNotifier.notifyExchangeGameProp(body);
                                // 继续执行 default，清除缓存的消息
                            default:
                                // Runs for ids not listed above and for 10090, removing the stored
                                // copy so resendSavedMessages stops sending it.
                                MMKVUtils.clearSocketData(msgId);
                                break;
                        }
                    }
                });
    }

    public static void connectSocket() {
        SocketManager.getInstance().connect();
    }

    public static SocketMessageProtocol parseProtocol(SocketReadData socketReadData) {
        if (socketReadData == null) {
            return null;
        }
        // Header and body bytes are joined and reparsed as one protocol message; null input gives
        // null.
        byte[] both = SocketUtils.concatBytes(socketReadData.getHeaderData(), socketReadData.getBodyBytes());
        return SocketUtils.parseMsgProtocol(both);
    }

    public static String readBodyString(SocketMessageProtocol protocol) {
        if (protocol == null) {
            // Never returns null: a missing protocol or an empty body both give an empty string,
            // which callers test with Kits.Empty.
            return "";
        }
        byte[] bytes = protocol.getBody();
        if (bytes != null && bytes.length > 0) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
        return "";
    }

    /**
     * Synchronized so that pack-and-send calls from different threads reach SocketManager one at a
     * time; these packets get no reply callback.
     */
    public static synchronized void sendPacket(SocketMessageProtocol protocol) {
        SocketManager.getInstance().send(protocol.pack());
    }

    public static void resendSavedMessages() {
        // Replays each stored message through sendMessage so that its reply can clear it; entries
        // stay stored until then.
        ArrayList<SocketMessageProtocol> list = MMKVUtils.getSocketDataList();
        if (Kits.Empty.check(list)) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            sendMessage(list.get(i));
        }
    }

    public static int buildHeaderId() {
        // Every call builds the same four bytes, three zeros followed by 18, so all messages share
        // this header id.
        byte[] headerId = new byte[4];
        headerId[3] = 18;
        return SocketUtils.byteArrayToInt(headerId);
    }
}
