/*
 * Keeps the SDK's persisted state in one private preferences file, one key per item. Beans and
 * lists are stored as fastjson strings through putJson and read back through getBean or getList.
 * Flags and times are stored as booleans, longs and strings, and the socket message queue as
 * Base64 Java serialization. Every read or write looks the file up again through prefs(), so
 * AwSDK.mApplication must be set before any call. Writes use apply(), which updates the in-memory
 * copy at once and writes to disk later. The list methods are synchronized so each
 * read-modify-write of a list runs as one step within the process.
 */
package com.beldano.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.bean.SocketMessageProtocol;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Persistent key-value storage (MMKV's role), kept in the SharedPreferences "aw_sdk".
 */
public class MMKVUtils {
    /**
     * Each constant names one entry in the aw_sdk file; renaming one makes data already saved
     * under the old key unreachable.
     */
    private static final String USER_INFO = "user_info";
    private static final String USER_LIST = "user_list";
    private static final String TOKEN = "token";
    private static final String EVENT_LIST = "event_list";
    private static final String TEXT_CHECKED_TIME = "text_last_checked_time";
    private static final String IMAGE_CHECKED_TIME = "image_last_checked_time";
    private static final String VERSION_DIALOG_TIME = "last_show_version_dialog_time";
    private static final String PAY_INDENT = "pay_indent";
    private static final String SDK_CONFIG = "sdk_config";
    private static final String RANDOM_OAID = "random_oaid";
    private static final String CLICK_FLOAT = "click_float";
    private static final String FIRST_START_REPORTED = "first_start_reported";
    private static final String ACTIVE_REPORTED = "active_reported";
    private static final String SOCKET_DATA = "socket_data";

    /**
     * Looked up on every call rather than cached, so it needs AwSDK.mApplication to be non-null at
     * that moment.
     */
    private static SharedPreferences prefs() {
        return AwSDK.mApplication.getSharedPreferences("aw_sdk", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is absent; otherwise it returns what fastjson builds from the
     * stored string.
     */
    private static <T> T getBean(String key, Class<T> type) {
        String json = prefs().getString(key, null);
        return json == null ? null : FastJsonUtils.toObj(json, type);
    }

    /**
     * Never returns null: an absent key or a null parse gives a new empty list, which callers may
     * add to and save back.
     */
    private static <T> List<T> getList(String key, Class<T> type) {
        String json = prefs().getString(key, null);
        List<T> list = json == null ? null : FastJsonUtils.toList(json, type);
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * A null value removes the key instead of storing text, so getBean and getList fall back to
     * their absent-key results.
     */
    private static void putJson(String key, Object value) {
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, FastJsonUtils.toJson(value)).apply();
        }
    }

    // ---- user ----

    public static LoginResultBean.DataBean getUserInfo() {
        return getBean(USER_INFO, LoginResultBean.DataBean.class);
    }

    public static void saveUserInfo(LoginResultBean.DataBean data) {
        // Replaces only the current user; the saved token and the accounts list are left as they
        // are.
        putJson(USER_INFO, data);
    }

    /**
     * type 1 = a login: also keeps the token for auto login and the user in the accounts list.
     */
    public static synchronized void saveUserInfo(LoginResultBean.DataBean data, int type) {
        // The current user is saved for every type; only a login with non-null data goes on to the
        // token and the list.
        saveUserInfo(data);
        if (type != 1 || data == null) {
            return;
        }
        // Stored under its own key and read back by getLocalToken; a later saveUserInfo call with
        // another type leaves it unchanged.
        prefs().edit().putString(TOKEN, data.token).apply();
        List<LoginResultBean.DataBean> list = getUserInfoList();
        // Walks backwards so that removing by index does not skip the next entry. Every earlier
        // entry with the same account is removed; entries with a null account are never matched.
        for (int i = list.size() - 1; i >= 0; i--) {
            String account = list.get(i).account;
            if (account != null && account.equals(data.account)) {
                list.remove(i);
            }
        }
        // The newest login goes first: for example, saving B over [A, B, C] first removes B to
        // give [A, C], then inserts it to give [B, A, C].
        list.add(0, data);
        putJson(USER_LIST, list);
    }

    public static List<LoginResultBean.DataBean> getUserInfoList() {
        return getList(USER_LIST, LoginResultBean.DataBean.class);
    }

    /**
     * The current user's token, "" when nobody is logged in.
     */
    public static String getToken() {
        // Reads the token inside the saved user rather than the TOKEN key, so it follows every
        // saveUserInfo call, not only logins.
        LoginResultBean.DataBean user = getUserInfo();
        return user == null || user.token == null ? "" : user.token;
    }

    /**
     * The token saved at the last login, for auto login.
     */
    public static String getLocalToken() {
        return prefs().getString(TOKEN, "");
    }

    /**
     * Forgets the current user and token; the accounts list stays.
     */
    public static void logOut() {
        prefs().edit().remove(USER_INFO).remove(TOKEN).apply();
    }

    // ---- events ----

    public static void saveEventData(String eventKey) {
        // Wraps a bare event name in a bean with only its event field set.
        EventData.EventsBean bean = new EventData.EventsBean();
        bean.event = eventKey;
        saveEventData(bean);
    }

    public static synchronized void saveEventData(EventData.EventsBean bean) {
        // Appends, so events keep the order in which they were saved; the list grows until
        // clearEventData drops the sent ones.
        List<EventData.EventsBean> list = getEventDataList();
        list.add(bean);
        putJson(EVENT_LIST, list);
    }

    public static List<EventData.EventsBean> getEventDataList() {
        return getList(EVENT_LIST, EventData.EventsBean.class);
    }

    /**
     * Drops the first count saved events (the ones sent).
     */
    public static synchronized void clearEventData(int count) {
        List<EventData.EventsBean> list = getEventDataList();
        // min keeps subList in range when count exceeds the list: count 5 over 3 events saves an
        // empty list. count must not be negative, since subList throws for a negative start.
        putJson(EVENT_LIST, list.subList(Math.min(count, list.size()), list.size()));
    }

    // ---- notice and version dialog times ----

    /** milliseconds */
    public static long getTextLastCheckedTime() {
        // Returns 0 when never set.
        return prefs().getLong(TEXT_CHECKED_TIME, 0);
    }

    public static void setTextLastCheckedTime(long ms) {
        prefs().edit().putLong(TEXT_CHECKED_TIME, ms).apply();
    }

    /** milliseconds */
    public static long getImageLastCheckedTime() {
        return prefs().getLong(IMAGE_CHECKED_TIME, 0);
    }

    public static void setImageLastCheckedTime(long ms) {
        prefs().edit().putLong(IMAGE_CHECKED_TIME, ms).apply();
    }

    /** seconds */
    public static long getLastShowVersionDialogTime() {
        // Stored in seconds, unlike the two check times above, which are in milliseconds;
        // comparing across them is off by a factor of 1000.
        return prefs().getLong(VERSION_DIALOG_TIME, 0);
    }

    public static void resetShowVersionDialogTime(long secs) {
        prefs().edit().putLong(VERSION_DIALOG_TIME, secs).apply();
    }

    // ---- pay, config, device ----

    public static PayData getPayIndent() {
        return getBean(PAY_INDENT, PayData.class);
    }

    /**
     * null clears the pending order.
     */
    public static void savePayIndent(PayData indent) {
        putJson(PAY_INDENT, indent);
    }

    public static SdkConfigBean.DataBean getSdkConfig() {
        return getBean(SDK_CONFIG, SdkConfigBean.DataBean.class);
    }

    public static void saveSdkConfig(SdkConfigBean.DataBean config) {
        putJson(SDK_CONFIG, config);
    }

    public static String getRandomOaId() {
        // Returns "" until setRandomOaId has run.
        return prefs().getString(RANDOM_OAID, "");
    }

    public static void setRandomOaId(String oaid) {
        prefs().edit().putString(RANDOM_OAID, oaid).apply();
    }

    // ---- float ball ----

    public static void setClickFloat() {
        // Only ever set to true, and nothing here resets it, so once the ball is clicked,
        // isShowBannerDialog stays false.
        prefs().edit().putBoolean(CLICK_FLOAT, true).apply();
    }

    /**
     * Banner dialogs are for players who have not yet clicked the float ball.
     */
    public static boolean isShowBannerDialog() {
        return !prefs().getBoolean(CLICK_FLOAT, false);
    }

    // ---- socket reports ----

    /** true while the first-start report has not been sent */
    public static boolean isNeedFirstStartReport() {
        // The false default makes a fresh install return true until setNoFirstStartReport runs.
        return !prefs().getBoolean(FIRST_START_REPORTED, false);
    }

    public static void setNoFirstStartReport() {
        prefs().edit().putBoolean(FIRST_START_REPORTED, true).apply();
    }

    /** true while the active report has not been sent */
    public static boolean isNeedActiveReport() {
        return !prefs().getBoolean(ACTIVE_REPORTED, false);
    }

    public static void setNotNeedActiveReport() {
        prefs().edit().putBoolean(ACTIVE_REPORTED, true).apply();
    }

    public static synchronized void saveSocketData(SocketMessageProtocol msg) {
        // The list read back is a fresh copy, so the added message is not stored until
        // putSocketData writes the list back.
        ArrayList<SocketMessageProtocol> list = getSocketDataList();
        list.add(msg);
        putSocketData(list);
    }

    /**
     * Drops the saved messages answered under msgId.
     */
    public static synchronized void clearSocketData(int msgId) {
        ArrayList<SocketMessageProtocol> list = getSocketDataList();
        // removeIf drops every message with this msgId; the list is written back only if at least
        // one was removed.
        if (list.removeIf(m -> m.getMsgId() == msgId)) {
            putSocketData(list);
        }
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<SocketMessageProtocol> getSocketDataList() {
        // Stored as Base64 text of a serialized ArrayList, not as JSON.
        String data = prefs().getString(SOCKET_DATA, null);
        if (data == null) {
            return new ArrayList<>();
        }
        // Bad Base64 throws IllegalArgumentException and a bad stream throws IOException. These,
        // and an unknown class, are logged and read as an empty list, so the next save replaces
        // the whole stored queue.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            return (ArrayList<SocketMessageProtocol>) in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            LogTool.e(e);
            return new ArrayList<>();
        }
    }

    // Stores the list as Base64 Java serialization
    private static void putSocketData(ArrayList<SocketMessageProtocol> list) {
        // SocketMessageProtocol and everything it holds must be Serializable; a failure logs and
        // returns without writing, so the queue stored before stays as it was.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(list);
        } catch (IOException e) {
            LogTool.e(e);
            return;
        }
        // Runs only after try-with-resources has closed the stream, so the bytes are complete and
        // flushed.
        prefs().edit().putString(SOCKET_DATA, Base64.getEncoder().encodeToString(bytes.toByteArray())).apply();
    }
}
