// Stand-in for the SDK's TCP report server (SocketManager.serverHost:8041): a ServerSocket on 127.0.0.1:8041 that
// speaks the SDK's framing (SocketMessageLengthProtocol). It answers the heartbeat, replies to each message that
// carries a msgId from what it has been sent (game config and user info are kept in memory), remembers every
// message it receives, and pushes cmd 300 / 211 frames when its caller asks. It holds the private half of
// crypto.KeyConfig.publicKey.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.bean.SocketMessageEnums;
import com.beldano.sdk.bean.SocketMessageLengthProtocol;
import com.beldano.sdk.bean.SocketMessageProtocol;
import com.beldano.sdk.util.SocketUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

import socket.SocketHelper;

public class SocketStandIn {
    public static final int PORT = 8041;
    /** Push of rolling notices (a JSON array of PushNoticeData). */
    public static final short CMD_ROLL_NOTICE = 300;
    /** Push of data for the game (gameIssuedListener). */
    public static final short CMD_GAME_ISSUED = 211;

    // the private half of crypto.KeyConfig.publicKey (PKCS#8, Base64)
    private static final String PRIVATE_KEY = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQCPD4/w7u7lOcqR36LzGV+W1VXXoraWXBlNI4ZILWla+VzZiuhjJj6aU3rdUIijYhHwiWvxwxJQtPNCX9nyWeIZqIX5YrPz2k6v+Rjo1vguHq0tSc59cOyOzFMiiU2VdjeBRJtN7TCbmnB6gTUQjk6kNLgT9iCq0Jn9GFXxMDQKtAuD+uCgmZ2Dy4mhRffpUWAxuXsRoYVHJlaMtWG2yQ2bZQd0WoyLd7aJj06DcDiguv5dQ33NoDS1ipey6sqO/SmSJS4q+DR6tkZ9hQByfjfF+ASYg0S6skQK51Y1wTPIi4K+LWXQaA1wOXHrKH4Z7dXxvHso7LmR1iJO1/HZGriZAgMBAAECggEAFh5FVm5SkC01tQT7CBPZtBPKwFqfWTLnFIaUCc+/lLmuEdJIqJ+umSSj/9imL4CHnoVYo5nR2JmJbK8uHqqn6uijwhFxGhgcB1f/cmxeFZ9XjgN1we42HMPZbKMG1D9hSIKnck5kMAKaNk6IukUOQpQGC8wHc/FphXiAPRiDS04csssWCTL1Yd495b3rf23eRmRcrODhxXlMGDoWfF1KjMqxIq4s+nBwl0BKdmA4YLP+9gHyWFUHqwj3n/WTVL/s5EP2Jh0BOMgM4j+ObxO72akbvQaKmUf6G4sRK5AojR6rx3ZeSTYSEWlJELzA1u3MLH1Z4bu1oWYhoiVz/xkNqQKBgQDDscLfFdkTmtmLhUw0p4D0LSE0yK6eaZNLKmXRopCGC681psY6c1BW+LdaDEPccAQI4VGjldieMYYgG4zAvyuHx/GzaCvKv7gjIixxGUVJ2PnulKmVN4dinptbS9zLvWt/kQBhenpNlx8/lAyibqEY1E3gkuEqla+kbYvBtEp23QKBgQC7JY/E5fJ19GzZynl/aT5yZ0o9vT5G4IdYTa1XjJpIa+QBmHBQT2xvYIOgd49ua8z19s/ZYIkeoWj+VSecE5/RaPV7FmWzjFiiTp0gDUIaPl919NXxdYj1XpLH0vSpZciimMOd4hQeyFrtQH0Gt2xxqmyPhI8uZKqAczo4iw+G7QKBgBC5g38PXfMH++mppb6mRiYYKUtaj1noifcVk4gcDZ/3Ja0/KJfcPRSBwyHGBJK1XBLqNtD1QIMclmruD9R1QiIjm2uKzptQUUtnY0bzMvHBwnJ6cBfZnA94oKxnymH7OVG4scCi+ArjjH8hhwbmz4vQsSstQmMiUdWKqzQN1YNdAoGAeiLqcDMuCMMrYvvcTUXPRnSYpDBke3c/fWa8cT3G1urq1Au7iP48o3eWj9xXlFXwXrnkLlbtRjtLPWkvv5GjJNTeGKWmXAaFNfAeZXOhp2T7ggz2r23oo1JEcvr/R6qwxUTzrY+FWA2kIeCLeB2vPYNe9E8r7rgt+kS5Q3ul94UCgYAa9qH35SQvWH0lmzyIy9J3C7tyQbNJdNGy5SN6bdGXxT3pgGxv52HwB8912I9GvyZ61yzME3tkL/seG72lgT1rdNWayJ8HzucjoWY+sLAi7Rifg+pUFnym/rZGIkzGTqTHJW9oJtBbBNnmujc+2a/D8MdGvUXHyfKEI/cBIaSX2g==";
    private static final String OK = "{\"code\":200,\"msg\":\"ok\"}";

    private final List<SocketMessageProtocol> received = new ArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final Map<String, String> gameConfig = new ConcurrentHashMap<>();
    private final Map<String, String> userInfo = new ConcurrentHashMap<>();
    private volatile boolean replying = true;
    private ServerSocket server;

    /** Listens on 127.0.0.1:8041. */
    public synchronized void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", PORT));
        ServerSocket s = server;
        daemon(() -> acceptLoop(s), "socket-standin").start();
    }

    /** Stops listening and closes every connection. */
    public synchronized void stop() throws IOException {
        if (server != null) {
            server.close();
            server = null;
        }
        dropClients();
    }

    /** Closes the open connections (the client connects again by itself). */
    public void dropClients() {
        for (Socket s : clients) {
            close(s);
        }
        clients.clear();
    }

    /** false: messages are still received and kept, but only the heartbeat is answered. */
    public void setReplying(boolean replying) {
        this.replying = replying;
    }

    /** Sends a frame with msgId 0 (a push) to every connected client. */
    public void push(short cmd, String body) {
        byte[] frame = frame(cmd, 0, body);
        for (Socket s : clients) {
            write(s, frame);
        }
    }

    /** Every message received so far with this cmd, oldest first. */
    public synchronized List<SocketMessageProtocol> received(short cmd) {
        List<SocketMessageProtocol> list = new ArrayList<>();
        for (SocketMessageProtocol msg : received) {
            if (msg.cmd == cmd) {
                list.add(msg);
            }
        }
        return list;
    }

    /** The first message received with this cmd, waiting up to timeoutMs for it; null if none came. */
    public synchronized SocketMessageProtocol awaitReceived(short cmd, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            List<SocketMessageProtocol> list = received(cmd);
            long left = end - System.currentTimeMillis();
            if (!list.isEmpty() || left <= 0) {
                return list.isEmpty() ? null : list.get(0);
            }
            wait(left);
        }
    }

    public synchronized void clearReceived() {
        received.clear();
    }

    /** The body of a received message as text. */
    public static String bodyOf(SocketMessageProtocol msg) {
        return new String(msg.getBody(), StandardCharsets.UTF_8);
    }

    /** Unwraps a session key that crypto.SignUtil wrapped with crypto.KeyConfig.publicKey. */
    public static String openSessionKey(byte[] wrapped) throws GeneralSecurityException {
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(wrapped), StandardCharsets.UTF_8);
    }

    private void acceptLoop(ServerSocket s) {
        while (!s.isClosed()) {
            try {
                Socket client = s.accept();
                clients.add(client);
                daemon(() -> serve(client), "socket-standin-client").start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket s) {
        SocketMessageLengthProtocol protocol = new SocketMessageLengthProtocol();
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte[] header = new byte[protocol.getHeaderLength()];
                in.readFully(header);
                byte[] body = new byte[protocol.getBodyLength(header)];
                in.readFully(body);
                SocketMessageProtocol msg = SocketUtils.parseMsgProtocol(SocketUtils.concatBytes(header, body));
                synchronized (this) {
                    received.add(msg);
                    notifyAll();
                }
                String reply = answer(msg);
                if (reply != null && (replying || msg.cmd == SocketMessageEnums.HeartBeatMsg.CMD)) {
                    write(s, frame(msg.cmd, msg.getMsgId(), reply));
                }
            }
        } catch (IOException e) {
            // the connection closed
        } finally {
            clients.remove(s);
            close(s);
        }
    }

    // the reply body, or null for a message that gets none
    private String answer(SocketMessageProtocol msg) throws IOException {
        if (msg.cmd == SocketMessageEnums.HeartBeatMsg.CMD) {
            return "";
        }
        JSONObject envelope = JSON.parseObject(bodyOf(msg));
        String token = String.valueOf(envelope.getString("token"));
        String data = envelope.getString("data");
        switch (msg.cmd) {
            case SocketMessageEnums.LoginMsg.CMD:
                return null;
            case SocketMessageEnums.SaveUserInfoMsg.CMD:
                userInfo.put(token, data);
                return null;
            case SocketMessageEnums.SaveGameConfigMsg.CMD: {
                JSONObject entry = JSON.parseObject(data);
                gameConfig.put(entry.getString("key"), entry.getString("value"));
                return null;
            }
            case SocketMessageEnums.GetUserGameMsg.CMD: {
                String info = userInfo.getOrDefault(token, "");
                // the sample game's data is sent compressed (StringZipUtil.uncompress reads it)
                boolean zip = "APP_ID_PLACEHOLDER".equals(envelope.getString("app_id")) && !info.isEmpty();
                return zip ? compress(info) : info;
            }
            case SocketMessageEnums.GetGameConfigMsg.CMD:
                return gameConfig.getOrDefault(JSON.parseObject(data).getString("key"), "");
            case SocketMessageEnums.ExchangeGameProp.CMD: {
                JSONObject reply = JSON.parseObject(OK);
                reply.put("data", data);
                return reply.toJSONString();
            }
            default:
                // active, first-start, game and ad reports
                return OK;
        }
    }

    private static byte[] frame(short cmd, int msgId, String body) {
        return new SocketMessageProtocol(cmd, SocketHelper.buildHeaderId(), msgId,
                body.getBytes(StandardCharsets.UTF_8)).pack();
    }

    private static void write(Socket s, byte[] frame) {
        synchronized (s) {
            try {
                OutputStream out = s.getOutputStream();
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                close(s);
            }
        }
    }

    // gzip, then Base64
    private static String compress(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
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
}
