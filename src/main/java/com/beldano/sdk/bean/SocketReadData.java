package com.beldano.sdk.bean;

/**
 * One received frame: the header (cmd, header id, msgId, body length) and the body.
 */
public class SocketReadData {
    private final byte[] headerData;
    private final byte[] bodyBytes;

    public SocketReadData(byte[] headerData, byte[] bodyBytes) {
        this.headerData = headerData;
        this.bodyBytes = bodyBytes;
    }

    public byte[] getHeaderData() {
        return headerData;
    }

    public byte[] getBodyBytes() {
        return bodyBytes;
    }
}
