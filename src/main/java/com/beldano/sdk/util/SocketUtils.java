package com.beldano.sdk.util;

import com.beldano.sdk.bean.SocketMessageProtocol;

import java.nio.ByteBuffer;

/**
 * Byte helpers for socket frames.
 */
public class SocketUtils {

    public static byte[] concatBytes(byte[] first, byte[] second) {
        byte[] both = new byte[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    /**
     * Reads a frame made by SocketMessageProtocol.pack(): short cmd, int header id, int msgId, int body length, body.
     */
    public static SocketMessageProtocol parseMsgProtocol(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        short cmd = buffer.getShort();
        int headerId = buffer.getInt();
        int msgId = buffer.getInt();
        byte[] body = new byte[buffer.getInt()];
        buffer.get(body);
        return new SocketMessageProtocol(cmd, headerId, msgId, body);
    }

    /** Big-endian int of 4 bytes. */
    public static int byteArrayToInt(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getInt();
    }
}
