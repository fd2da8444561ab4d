// Stand-in for the socket client library's client: a small working TCP client. A background thread connects to
// the configured address, cuts frames by the configured protocol and connects again after a drop; a reply goes to
// the callback set for its msgId, any other frame to the receiver, both on the main thread.
package r1;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.beldano.sdk.bean.SocketMessageProtocol;
import com.beldano.sdk.bean.SocketReadData;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import h1.SocketCallback;
import i1.SocketConfig;

public class SocketClient {
    private static final String TAG = "aw_socket";
    private static final long HEART_BEAT_INTERVAL = 30000L;
    private static final long RECONNECT_DELAY = 3000L;
    // one writer keeps each frame whole; writes never run on the caller's (main) thread
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> daemon(r, "socket-write"));
    private static final ScheduledExecutorService TIMER =
            Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "socket-heartbeat"));

    private final SocketConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // requests waiting for their reply, by msgId, oldest first
    private final Map<Integer, Queue<Request>> requests = new ConcurrentHashMap<>();
    private volatile boolean running;
    private volatile Socket socket;
    private volatile byte[] heartBeat;
    private volatile Predicate<SocketReadData> heartBeatReply;
    private ScheduledFuture<?> heartBeatTask;
    private Thread readThread;

    public SocketClient(SocketConfig config) {
        this.config = config;
    }

    /** Starts the connection; when it is started but down, tries again at once. */
    public synchronized void connect() {
        if (!running) {
            running = true;
            readThread = daemon(this::run, "socket-read");
            readThread.start();
        } else if (socket == null) {
            readThread.interrupt();
        }
    }

    /** Closes the connection for good. */
    public synchronized void disconnect() {
        running = false;
        if (heartBeatTask != null) {
            heartBeatTask.cancel(false);
        }
        Socket s = socket;
        if (s != null) {
            socket = null;
            close(s);
            requests.clear();
            mainHandler.post(config.getReceiver()::onDisconnected);
        }
        if (readThread != null) {
            readThread.interrupt();
        }
    }

    /** Sends packet now and at a fixed interval; frames that isReply accepts are the heartbeat's answers. */
    public synchronized void startHeartBeat(byte[] packet, Predicate<SocketReadData> isReply) {
        heartBeat = packet;
        heartBeatReply = isReply;
        if (heartBeatTask != null) {
            heartBeatTask.cancel(false);
        }
        heartBeatTask = TIMER.scheduleWithFixedDelay(() -> send(packet),
                HEART_BEAT_INTERVAL, HEART_BEAT_INTERVAL, TimeUnit.MILLISECONDS);
        send(packet);
    }

    /** Sends msg; the reply under its msgId goes to the callback set on the returned request. */
    public Request send(SocketMessageProtocol msg) {
        Request request = new Request();
        if (socket == null) {
            Log.w(TAG, "not connected, msgId " + msg.getMsgId() + " not sent");
            return request;
        }
        requests.compute(msg.getMsgId(), (id, queue) -> {
            Queue<Request> q = queue == null ? new ArrayDeque<>() : queue;
            q.add(request);
            return q;
        });
        send(msg.pack());
        return request;
    }

    /** Writes a whole frame; dropped while not connected. */
    public void send(byte[] data) {
        Socket s = socket;
        if (s == null) {
            return;
        }
        WRITER.execute(() -> {
            try {
                OutputStream out = s.getOutputStream();
                out.write(data);
                out.flush();
            } catch (IOException e) {
                Log.w(TAG, "write failed: " + e);
                close(s);
            }
        });
    }

    private void run() {
        SocketConfig.Protocol protocol = config.getProtocol();
        while (running) {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(config.getAddress().getHost(), config.getAddress().getPort()),
                        (int) config.getTimeout());
                synchronized (this) {
                    if (!running) {
                        throw new IOException("disconnected");
                    }
                    socket = s;
                    mainHandler.post(config.getReceiver()::onConnected);
                }
                byte[] beat = heartBeat;
                if (beat != null) {
                    send(beat);
                }
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (running) {
                    byte[] header = new byte[protocol.getHeaderLength()];
                    in.readFully(header);
                    byte[] body = new byte[protocol.getBodyLength(header)];
                    in.readFully(body);
                    dispatch(new SocketReadData(header, body), protocol.getMsgId(header));
                }
            } catch (IOException e) {
                Log.w(TAG, "connection: " + e);
            }
            close(s);
            synchronized (this) {
                // dropped (not closed by disconnect)
                if (running && socket == s) {
                    socket = null;
                    requests.clear();
                    mainHandler.post(config.getReceiver()::onDisconnected);
                }
            }
            try {
                Thread.sleep(RECONNECT_DELAY);
            } catch (InterruptedException ignored) {
                // connect() or disconnect() cut the wait
            }
        }
    }

    private void dispatch(SocketReadData data, int msgId) {
        Predicate<SocketReadData> isBeat = heartBeatReply;
        if (isBeat != null && isBeat.test(data)) {
            return;
        }
        Request[] waiting = new Request[1];
        requests.computeIfPresent(msgId, (id, queue) -> {
            waiting[0] = queue.poll();
            return queue.isEmpty() ? null : queue;
        });
        Request request = waiting[0];
        mainHandler.post(() -> {
            if (request != null) {
                request.deliver(data);
            } else {
                config.getReceiver().onReceive(data);
            }
        });
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    /** One sent message; its reply goes to the callback set here (kept if the reply comes first). */
    public static class Request {
        private SocketCallback callback;
        private SocketReadData reply;

        public synchronized void setCallback(SocketCallback callback) {
            this.callback = callback;
            if (reply != null) {
                callback.onReceive(reply);
            }
        }

        synchronized void deliver(SocketReadData data) {
            if (callback != null) {
                callback.onReceive(data);
            } else {
                reply = data;
            }
        }
    }
}
