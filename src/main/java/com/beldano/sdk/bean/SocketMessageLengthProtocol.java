package com.beldano.sdk.bean;

import java.nio.ByteBuffer;

import i1.SocketConfig;

/**
 * Framing: a 14-byte header (short cmd, int header id, int msgId, int body length) and then the body;
 * the 4-byte length that ends the header says how many body bytes follow.
 */
public class SocketMessageLengthProtocol implements SocketConfig.Protocol {
    static final int HEADER_LENGTH = 14;

    @Override
    public int getHeaderLength() {
        return HEADER_LENGTH;
    }

    @Override
    public int getBodyLength(byte[] header) {
        return ByteBuffer.wrap(header).getInt(10);
    }

    @Override
    public int getMsgId(byte[] header) {
        return ByteBuffer.wrap(header).getInt(6);
    }
}
