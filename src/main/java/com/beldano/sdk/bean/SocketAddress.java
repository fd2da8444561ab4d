/*
 * Immutable pair of socket server host and port, each set once by the constructor.
 */
package com.beldano.sdk.bean;

/**
 * Host and port of the socket server.
 */
public class SocketAddress {
    private final String host;
    private final int port;

    public SocketAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
