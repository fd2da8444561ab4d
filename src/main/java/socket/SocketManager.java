package socket;

import android.content.Context;

import com.beldano.sdk.bean.SocketReadData;

import java.util.function.Predicate;

import i1.SocketConfig;
import r1.SocketClient;

/**
 * Owns the long-lived TCP connection to the report server.
 */
public class SocketManager {
    public static volatile String serverHost;

    private static final SocketManager instance = new SocketManager();

    private SocketConfig config;
    private volatile SocketClient client;

    public static SocketManager getInstance() {
        return instance;
    }

    public SocketManager init(SocketConfig config) {
        this.config = config;
        return this;
    }

    /**
     * Opens the connection of the config given to init (a connection already open is closed first).
     */
    public synchronized void start(Context context) {
        if (client != null) {
            client.disconnect();
        }
        client = new SocketClient(config);
        client.connect();
    }

    /**
     * Sends packet at a fixed interval; replies that isReply recognises are taken by the heartbeat.
     */
    public void startHeartBeat(byte[] packet, Predicate<SocketReadData> isReply) {
        SocketClient c = client;
        if (c != null) {
            c.startHeartBeat(packet, isReply);
        }
    }

    public SocketClient getClient() {
        return client;
    }

    /**
     * Connects again when the connection is down.
     */
    public void connect() {
        SocketClient c = client;
        if (c != null) {
            c.connect();
        }
    }

    public void send(byte[] data) {
        SocketClient c = client;
        if (c != null) {
            c.send(data);
        }
    }
}
