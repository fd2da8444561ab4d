/*
 * One outgoing socket message, packed into the frame that SocketMessageLengthProtocol parses.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * One socket message; pack() gives the frame of SocketMessageLengthProtocol.
 */
public class SocketMessageProtocol implements Serializable {
    private static final long serialVersionUID = 1L;

    public short cmd;
    private final int headerId;
    private final int msgId;
    private final byte[] body;

    public SocketMessageProtocol(short cmd, int headerId, int msgId, byte[] body) {
        this.cmd = cmd;
        this.headerId = headerId;
        this.msgId = msgId;
        this.body = body;
    }

    public int getMsgId() {
        return msgId;
    }

    public byte[] getBody() {
        return body;
    }

    /**
     * The buffer is exactly 14 header bytes plus the body, written big-endian as cmd (bytes 0-1),
     * headerId (2-5), msgId (6-9), body length (10-13), then the body. A 5-byte body gives a
     * 19-byte frame.
     */
    public byte[] pack() {
        return ByteBuffer.allocate(SocketMessageLengthProtocol.HEADER_LENGTH + body.length)
                .putShort(cmd)
                .putInt(headerId)
                .putInt(msgId)
                .putInt(body.length)
                .put(body)
                .array();
    }
}
