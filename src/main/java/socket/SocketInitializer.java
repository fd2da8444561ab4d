package socket;

import android.content.Context;

import com.beldano.sdk.bean.SocketAddress;
import com.beldano.sdk.bean.SocketMessageEnums;
import com.beldano.sdk.bean.SocketMessageLengthProtocol;

import java.nio.ByteBuffer;

import i1.SocketConfig;

/**
 * Utility for Socket initialization and operations.
 */
public class SocketInitializer {

    /**
     * Initialize Socket connection.
     *
     * @param context Application context
     */
    public static void initSocket(Context context) {
        // SocketManager.serverHost must be set before this runs. Port 8041, timeout 10000 ms.
        SocketConfig socketConfig = new SocketConfig.Builder()
                .setAddress(new SocketAddress(SocketManager.serverHost, 8041))
                .setReceiver(new SocketReceiver())
                .setProtocol(new SocketMessageLengthProtocol())
                .setTimeout(10000L)
                .build();

        SocketManager.getInstance()
                .init(socketConfig)
                .start(context);
    }

    /**
     * Start the heart beat; a reply is a packet whose header starts with the short 100.
     */
    public static void sendHeartBeat() {
        // The header's first two bytes are read big-endian, the ByteBuffer default. A header
        // shorter than two bytes throws BufferUnderflowException.
        SocketManager.getInstance()
                .startHeartBeat(new SocketMessageEnums.HeartBeatMsg().pack(),
                        data -> ByteBuffer.wrap(data.getHeaderData()).getShort() == SocketMessageEnums.HeartBeatMsg.CMD);
    }
}
