package com.beldano.sdk.bean;

import java.nio.charset.StandardCharsets;

import socket.SocketHelper;

/**
 * The socket messages, each with its cmd. A message that expects a reply carries the msgId the reply comes back
 * under (10086-10090, or a random one for game and ad reports); msgId 0 expects none.
 */
public class SocketMessageEnums {

    private static byte[] utf8(String json) {
        return json.getBytes(StandardCharsets.UTF_8);
    }

    /** Heartbeat; the server answers with a frame of the same cmd. */
    public static class HeartBeatMsg extends SocketMessageProtocol {
        public static final short CMD = 100;

        public HeartBeatMsg() {
            super(CMD, SocketHelper.buildHeaderId(), 0, new byte[0]);
        }
    }

    /** Login report (no reply). */
    public static class LoginMsg extends SocketMessageProtocol {
        public static final short CMD = 101;

        public LoginMsg(int headerId, String json) {
            super(CMD, headerId, 0, utf8(json));
        }
    }

    /** Device activation report, reply 10088. */
    public static class ActiveReportMsg extends SocketMessageProtocol {
        public static final short CMD = 102;

        public ActiveReportMsg(int headerId, String json) {
            super(CMD, headerId, 10088, utf8(json));
        }
    }

    /** First start report, reply 10089. */
    public static class FirstStartReportMsg extends SocketMessageProtocol {
        public static final short CMD = 103;

        public FirstStartReportMsg(int headerId, String json) {
            super(CMD, headerId, 10089, utf8(json));
        }
    }

    /** Game role report, replied under its random msgId. */
    public static class GameReportMsg extends SocketMessageProtocol {
        public static final short CMD = 104;

        public GameReportMsg(int headerId, int randId, String json) {
            super(CMD, headerId, randId, utf8(json));
        }
    }

    /** Ad report, replied under its random msgId. */
    public static class AdReportMsg extends SocketMessageProtocol {
        public static final short CMD = 105;

        public AdReportMsg(int headerId, int randId, String json) {
            super(CMD, headerId, randId, utf8(json));
        }
    }

    /** Asks for the player's saved game data, reply 10086. */
    public static class GetUserGameMsg extends SocketMessageProtocol {
        public static final short CMD = 106;

        public GetUserGameMsg(int headerId, String json) {
            super(CMD, headerId, 10086, utf8(json));
        }
    }

    /** Saves the player's game data (no reply). */
    public static class SaveUserInfoMsg extends SocketMessageProtocol {
        public static final short CMD = 107;

        public SaveUserInfoMsg(int headerId, String json) {
            super(CMD, headerId, 0, utf8(json));
        }
    }

    /** Asks for a game config value, reply 10087. */
    public static class GetGameConfigMsg extends SocketMessageProtocol {
        public static final short CMD = 108;

        public GetGameConfigMsg(int headerId, String json) {
            super(CMD, headerId, 10087, utf8(json));
        }
    }

    /** Saves a game config value (no reply). */
    public static class SaveGameConfigMsg extends SocketMessageProtocol {
        public static final short CMD = 109;

        public SaveGameConfigMsg(int headerId, String json) {
            super(CMD, headerId, 0, utf8(json));
        }
    }

    /** Exchanges a game prop, reply 10090. */
    public static class ExchangeGameProp extends SocketMessageProtocol {
        public static final short CMD = 110;

        public ExchangeGameProp(int headerId, String json) {
            super(CMD, headerId, 10090, utf8(json));
        }
    }
}
