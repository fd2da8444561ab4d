package socket;

import com.beldano.sdk.bean.SocketReadData;

import i1.SocketConfig;

/**
 * Listens to the socket: connection state and the frames that answer no request (server pushes).
 * The client calls it on the main thread.
 */
public class SocketReceiver implements SocketConfig.Receiver {

    @Override
    public void onConnected() {
        SocketHelper.connected = true;
        SocketHelper.sendFirstStartReport();
        SocketHelper.scheduleActiveReport();
        SocketHelper.resendSavedMessages();
    }

    @Override
    public void onDisconnected() {
        SocketHelper.connected = false;
    }

    @Override
    public void onReceive(SocketReadData socketReadData) {
        SocketHelper.handleServerPush(socketReadData);
    }
}
