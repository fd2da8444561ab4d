// Stand-in for the socket client library's configuration: address, receiver, framing protocol, connect timeout.
package i1;

import com.beldano.sdk.bean.SocketAddress;
import com.beldano.sdk.bean.SocketReadData;

public class SocketConfig {

    /** Connection state and the frames that answer no request; called on the main thread. */
    public interface Receiver {
        void onConnected();

        void onDisconnected();

        void onReceive(SocketReadData socketReadData);
    }

    /** How a frame is cut: a fixed-size header that tells the body length and the msgId. */
    public interface Protocol {
        int getHeaderLength();

        int getBodyLength(byte[] header);

        int getMsgId(byte[] header);
    }

    private final SocketAddress address;
    private final Receiver receiver;
    private final Protocol protocol;
    private final long timeout;

    private SocketConfig(Builder builder) {
        address = builder.address;
        receiver = builder.receiver;
        protocol = builder.protocol;
        timeout = builder.timeout;
    }

    public SocketAddress getAddress() {
        return address;
    }

    public Receiver getReceiver() {
        return receiver;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public long getTimeout() {
        return timeout;
    }

    public static class Builder {
        private SocketAddress address;
        private Receiver receiver;
        private Protocol protocol;
        private long timeout = 10000L;

        public Builder setAddress(SocketAddress address) {
            this.address = address;
            return this;
        }

        public Builder setReceiver(Receiver receiver) {
            this.receiver = receiver;
            return this;
        }

        public Builder setProtocol(Protocol protocol) {
            this.protocol = protocol;
            return this;
        }

        /** Connect timeout in milliseconds. */
        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public SocketConfig build() {
            return new SocketConfig(this);
        }
    }
}
