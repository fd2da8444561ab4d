/*
 * Tests the socket channel against SocketStandIn, a local server started once for the class. The
 * tests cover reports kept until replied, saved user data and config coming back, server pushes
 * reaching the game or the rolling notice bar, and PacketCodec's wire format. The server is static
 * and shared by every test here. startConnected clears what it has received after each connect,
 * and tests then wait by command with awaitReceived or count with received. got is a one-slot
 * holder that lambdas can write to.
 */
package com.beldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.bean.GameReportData;
import com.beldano.sdk.bean.SocketMessageEnums;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

import crypto.CipherUtil;
import crypto.DecodedPacket;
import crypto.DeflateUtil;
import crypto.Packet;
import crypto.PacketCodec;
import socket.SocketHelper;
import channel.ChannelConfig;
import standin.SocketStandIn;

public class SocketTest extends SdkTest {
    private static final SocketStandIn server = new SocketStandIn();
    private final String[] got = new String[1];

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Waits until SocketHelper reports a connection before clearing the server's records, so a
     * test's counts start from that connection.
     */
    private void startConnected() {
        startSdk();
        await(() -> SocketHelper.connected);
        server.clearReceived();
    }

    private void loginConnected() throws Exception {
        startConnected(); // first, so the login report finds the socket open
        login("player1");
        // Waits up to 5 s for the login message to arrive at the server.
        assertNotNull(server.awaitReceived(SocketMessageEnums.LoginMsg.CMD, 5000));
    }

    @Test
    public void gameReportIsKeptUntilItsReplyAndResentOnReconnect() throws Exception {
        loginConnected();
        // With replies off, the report stays in the locally saved list.
        server.setReplying(false);
        GameReportData data = new GameReportData();
        data.reportType = "levelup";
        data.level = 5;
        SocketHelper.sendGameReport(data);
        String body = SocketStandIn.bodyOf(server.awaitReceived(SocketMessageEnums.GameReportMsg.CMD, 5000));
        // The message body is JSON whose data field is itself a JSON string, so it is parsed
        // twice.
        JSONObject sent = JSON.parseObject(JSON.parseObject(body).getString("data"));
        assertEquals("levelup", sent.get("eventtype"));
        // The sign is the MD5 of APP_ID, channelId, the level 5, the account player1, posttime and
        // the literal at the end, joined in that order.
        assertEquals(MD5Util.md5Encode(Constants.APP_ID + ChannelConfig.channelId + 5 + "player1"
                + sent.get("posttime") + "SIGN_SALT_PLACEHOLDER"), sent.get("sign"));
        assertEquals(1, MMKVUtils.getSocketDataList().size());
        // no reply yet: the next connection sends it again and that reply clears it
        server.setReplying(true);
        // Dropping clients forces a reconnect that resends the saved report. Its reply then
        // empties the list, so the server counts 2 reports.
        server.dropClients();
        await(() -> MMKVUtils.getSocketDataList().isEmpty());
        assertEquals(2, server.received(SocketMessageEnums.GameReportMsg.CMD).size());
        // the connection also reported the first start and (2 s on) the activation; their replies are remembered
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> !MMKVUtils.isNeedFirstStartReport() && !MMKVUtils.isNeedActiveReport());
    }

    @Test
    public void savedUserDataAndPropExchangeComeBackToTheGame() throws Exception {
        Constants.APP_ID = "APP_ID_PLACEHOLDER"; // the sample game: its data comes back compressed
        loginConnected();
        AwSDK.gameUserDataCallback = d -> got[0] = d;
        // The saved JSON comes back through gameUserDataCallback exactly as saved.
        SocketHelper.saveUserInfo("{\"gold\":12}");
        SocketHelper.requestUserGameInfo();
        await(() -> got[0] != null);
        assertEquals("{\"gold\":12}", got[0]);
        AwSDK.exchangeGamePropCallback = d -> got[0] = d;
        SocketHelper.exchangeGameProp("sword");
        // got[0] still holds the user data, so the wait checks for the prop name rather than for
        // null.
        await(() -> got[0].contains("sword"));
        Constants.APP_ID = "";
    }

    @Test
    public void savedGameConfigComesBackToTheGame() {
        startConnected();
        AwSDK.gameConfigDataCallback = d -> got[0] = d;
        SocketHelper.saveGameConfig("stage", "7");
        // Saving "7" under "stage" and reading that key back yields "7".
        SocketHelper.getGameConfig("stage");
        await(() -> got[0] != null);
        assertEquals("7", got[0]);
    }

    @Test
    public void issuedPushReachesTheGame() {
        startConnected();
        AwSDK.gameIssuedListener = d -> got[0] = d;
        // The pushed body reaches gameIssuedListener unchanged.
        server.push(SocketStandIn.CMD_GAME_ISSUED, "{\"gift\":3}");
        await(() -> got[0] != null);
        assertEquals("{\"gift\":3}", got[0]);
    }

    @Test
    public void rollPushShowsTheBarAndAClosedNoticeStaysClosed() {
        startConnected();
        // RollMsgView.notices is static, so each test starts with an empty list.
        RollMsgView.notices = new ArrayList<>();
        server.push(SocketStandIn.CMD_ROLL_NOTICE, "[{\"notice_id\":1,\"content\":\"Hello\",\"is_close\":0}]");
        await(() -> RollMsgView.isShowing);
        assertEquals("Hello", rollBar().getText().toString());
        rollBar().performClick();
        await(() -> !RollMsgView.isShowing);
        // Notice 1 was closed by the tap, so the new push shows only notice 2, "Next".
        server.push(SocketStandIn.CMD_ROLL_NOTICE, "[{\"notice_id\":1,\"content\":\"Hello\",\"is_close\":0},"
                + "{\"notice_id\":2,\"content\":\"Next\",\"is_close\":0}]");
        await(() -> RollMsgView.isShowing);
        assertEquals("Next", rollBar().getText().toString());
    }

    /**
     * Returns the first RollMsgView among AwSDK.parentLayout's children and fails the test if none
     * is attached.
     */
    private static TextView rollBar() {
        ViewGroup parent = AwSDK.parentLayout;
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof RollMsgView) {
                return (TextView) parent.getChildAt(i);
            }
        }
        throw new AssertionError("no rolling bar");
    }

    @Test
    public void packetCodecRoundTrips() throws Exception {
        Locale.setDefault(Locale.forLanguageTag("ar-EG")); // a device whose digits are not ASCII
        PacketCodec plain = new PacketCodec(false);
        // Without encryption, encoding with and without compression marks the packet to match, and
        // decoding restores header and body.
        for (boolean zip : new boolean[]{false, true}) {
            DecodedPacket wire = plain.encode(new Packet("head", "body text"), zip, "r1");
            assertEquals(zip, wire.isCompressed());
            Packet back = plain.decode(wire, "r1");
            assertEquals("head", back.getHeader());
            assertEquals("body text", back.getBody());
        }
        PacketCodec codec = new PacketCodec(true);
        // The encrypting codec makes a session key 24 characters long.
        assertEquals(24, codec.sessionKey.length());
        // sections: header, session key wrapped for the server, body encrypted with the session key
        ByteArrayInputStream in = new ByteArrayInputStream(codec.encode(new Packet("h", "secret"), true, "r2").getData());
        // Each section starts with a 5-byte decimal length read as text. For the header "h", those
        // bytes parse to 1 and the next byte is read.
        byte[][] s = new byte[3][];
        for (int i = 0; i < 3; i++) {
            s[i] = in.readNBytes(Integer.parseInt(new String(in.readNBytes(5))));
        }
        assertEquals("h", new String(s[0]));
        // Section 1 is the session key wrapped for the server, which SocketStandIn can open.
        assertEquals(codec.sessionKey, SocketStandIn.openSessionKey(s[1]));
        // The body was compressed and then encrypted, so it is decrypted first and then
        // decompressed.
        assertEquals("secret", new String(DeflateUtil.decompress(CipherUtil.decrypt(codec.sessionKey, s[2], "r2"))));
        // A reply has just two sections, a plain header and a body encrypted with the same session
        // key, with no wrapped key.
        byte[] reply = PacketCodec.packSections("h2".getBytes(), CipherUtil.encrypt(codec.sessionKey, "answer".getBytes(), "r3"));
        Packet back = codec.decode(new DecodedPacket(false, reply), "r3");
        assertEquals("h2", back.getHeader());
        assertEquals("answer", back.getBody());
        // The default locale is JVM-wide, so it is set back once the checks pass.
        Locale.setDefault(Locale.US);
    }
}
