// Stand-in for the socket client library's reply callback: the client hands it the reply to one request.
package h1;

import com.beldano.sdk.bean.SocketReadData;

public abstract class SocketCallback {
    protected final int msgId;

    public SocketCallback(int msgId) {
        this.msgId = msgId;
    }

    public abstract void onReceive(SocketReadData socketReadData);
}
