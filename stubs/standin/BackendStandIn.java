// Stand-in for the SDK's backend HTTP API: a JDK HttpServer on 127.0.0.1 holding its state in memory
// (config, accounts, tokens, verify codes, real-name state, orders, coins, notices, rankings, version, events).
// Every call is a POST of a JSON object answered with {"code":200,"msg":"...","data":...}; a refused call has
// code != 200 and a msg, an unknown or expired token code 401. Tests and the example start it and seed it.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendStandIn {

    /** One player account. */
    public static class Account {
        public String account;
        public String password; // md5, lower-case hex
        public String phone;
        public String alias;
        public String deviceId; // visitor accounts
        public boolean certified;
        public String birthDate; // yyyy-MM-dd
        public int age;
        public int sex; // 1 male, 2 female
        public int adult;
        public int coins;
    }

    /** One pay order. */
    public static class Order {
        public String orderNo;
        public String account;
        public String payType;
        public String orderNum; // the game's order number
        public String goodsId;
        public String amount;
        public int status; // 0 unpaid, 1 paid
    }

    private static HttpServer server;
    public static volatile String baseUrl;

    /** data of /sdk/config; null answers the config call with an error. */
    public static volatile JSONObject config;
    public static final List<JSONObject> notices = new CopyOnWriteArrayList<>();
    public static final List<JSONObject> rankings = new CopyOnWriteArrayList<>();
    public static final List<JSONObject> rollMessages = new CopyOnWriteArrayList<>();
    /** data of /version (update_url, version_name, update_info, notice_mode, update_type); null = no update. */
    public static volatile JSONObject version;
    /** served at /download/game.apk */
    public static volatile byte[] apk;
    /** the whole answer of /wx */
    public static volatile JSONObject wxAnswer;

    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** phone -> the last verify code sent to it (what the player reads in the SMS) */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** token -> account */
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();
    public static final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** goods_id -> price in coins; without one a good costs amount * 10 coins */
    public static final Map<String, Integer> coinPrices = new ConcurrentHashMap<>();
    /** the event batches received */
    public static final List<JSONObject> eventBatches = new CopyOnWriteArrayList<>();
    /** true: event batches are refused */
    public static volatile boolean refuseEvents;
    /** the body of the latest POST */
    public static volatile JSONObject lastRequest;
    /** the paths called, in order */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    /** GOV: seconds a certified minor may still play, and the message for it */
    public static volatile int minorPlayTime = 3600;
    public static volatile String minorMsg = "Minors may play for a limited time only";

    private static final Random random = new Random();
    private static int serial;
    private static Order lastOrder;

    /**
     * Starts with a fresh state and the default config.
     *
     * @return the base URL, e.g. http://127.0.0.1:PORT
     */
    public static synchronized String start() throws IOException {
        stop();
        notices.clear();
        rankings.clear();
        rollMessages.clear();
        accounts.clear();
        codes.clear();
        tokens.clear();
        orders.clear();
        coinPrices.clear();
        eventBatches.clear();
        calls.clear();
        version = null;
        apk = null;
        refuseEvents = false;
        lastOrder = null;
        serial = 0;
        wxAnswer = new JSONObject();
        wxAnswer.put("code", 400);
        wxAnswer.put("msg", "WeChat is not installed");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", BackendStandIn::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        config = defaultConfig();
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** A typical config: login page on, float ball, all pay types, NORMAL anti-addiction, no splash ad. */
    public static JSONObject defaultConfig() {
        JSONObject c = new JSONObject();
        JSONObject adv = new JSONObject();
        adv.put("is_show", false);
        c.put("adv", adv);
        c.put("login_enabled", true);
        c.put("quick_login_enabled", false);
        c.put("is_show_float", true);
        c.put("float_url", baseUrl + "/page/float");
        c.put("menu_list", new JSONArray());
        c.put("is_full_screen", true);
        c.put("pay_type_list", List.of("PAY_ALIPAY", "PAY_WEIXIN", "PAY_PC"));
        c.put("is_show_service_dialog", true);
        c.put("name_auth_strategy", "NORMAL");
        c.put("workday_limit", 5400);
        c.put("holiday_limit", 10800);
        c.put("exp_limit", 3600);
        c.put("expire_guide", 60);
        c.put("is_holiday", false);
        c.put("logo_res", "aw_logo");
        c.put("pc_charge_menu", baseUrl + "/page/recharge");
        c.put("gift_code", "");
        c.put("gift_img_url", "");
        c.put("wx_app_id", "");
        c.put("link_list", new JSONArray());
        return c;
    }

    /** An account that logs in with account + password. */
    public static synchronized Account addAccount(String account, String password) {
        Account a = new Account();
        a.account = account;
        a.password = md5(password);
        accounts.put(account, a);
        return a;
    }

    /** An account that logs in with the phone (code or password). */
    public static synchronized Account addPhoneAccount(String phone, String password) {
        Account a = addAccount(phone, password);
        a.phone = phone;
        return a;
    }

    /** The last verify code sent to the phone. */
    public static String codeFor(String phone) {
        return codes.get(phone);
    }

    /** Makes the token unknown (expired). */
    public static void expireToken(String token) {
        tokens.remove(token);
    }

    public static synchronized void setCoins(String account, int coins) {
        accounts.get(account).coins = coins;
    }

    public static synchronized int coinsOf(String account) {
        return accounts.get(account).coins;
    }

    /** The version the update check answers, its APK served from this server. */
    public static synchronized void setVersion(String versionName, String updateInfo, int updateType, int noticeMode, byte[] apkBytes) {
        JSONObject v = new JSONObject();
        v.put("version_name", versionName);
        v.put("update_info", updateInfo);
        v.put("update_type", updateType);
        v.put("notice_mode", noticeMode);
        v.put("update_url", baseUrl + "/download/game.apk");
        version = v;
        apk = apkBytes;
    }

    public static synchronized Order lastOrder() {
        return lastOrder;
    }

    /** The player paid the order (outside the SDK). */
    public static synchronized void markPaid(String orderNo) {
        orders.get(orderNo).status = 1;
    }

    // ---- server ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            calls.add(path);
            if ("GET".equals(ex.getRequestMethod())) {
                serveGet(ex, path);
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject req = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
            lastRequest = req;
            JSONObject answer;
            synchronized (BackendStandIn.class) {
                answer = answer(path, req);
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void serveGet(HttpExchange ex, String path) throws IOException {
        byte[] bytes = apk;
        if (path.equals("/download/game.apk") && bytes != null) {
            send(ex, 200, "application/vnd.android.package-archive", bytes);
        } else if (path.startsWith("/page/") || path.equals("/wxpay")) {
            String html = "<html><body>" + path + " " + ex.getRequestURI().getRawQuery() + "</body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject answer(String path, JSONObject req) {
        switch (path) {
            case "/sdk/config":
                return config == null ? fail(500, "SDK config not available") : ok(config);
            case "/login":
                return login(req);
            case "/login/token": {
                Account a = user(req);
                return a == null ? expired() : ok(userJson(a, req.getString("token")));
            }
            case "/sms/send": {
                String phone = req.getString("phone");
                if (phone == null || !phone.matches("1\\d{10}")) return fail(400, "Invalid phone number");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                return ok(null);
            }
            case "/version":
                return ok(version);
            case "/notice":
                return ok(notices);
            case "/roll/msg":
                return ok(rollMessages);
            case "/wx":
                return wxAnswer;
            case "/events":
                if (refuseEvents) return fail(503, "Events not accepted now");
                eventBatches.add(req);
                return ok(null);
            case "/pay/status": {
                Order o = orders.get(String.valueOf(req.getString("order_no")));
                if (o == null) return fail(404, "Order not found");
                JSONObject d = new JSONObject();
                d.put("status", o.status);
                return ok(d);
            }
            default:
                break;
        }
        // the calls of a logged-in player
        Account a = user(req);
        if (a == null) return expired();
        switch (path) {
            case "/login/logout":
                tokens.remove(req.getString("token"));
                return ok(null);
            case "/user/refresh":
                return ok(userJson(a, req.getString("token")));
            case "/user/info":
                return ok(queryJson(a));
            case "/user/cert":
                return certify(a, req.getString("name"), req.getString("id_number"));
            case "/user/alias": {
                String alias = req.getString("alias");
                if (alias == null || alias.trim().isEmpty()) return fail(400, "Alias is empty");
                a.alias = alias;
                return ok(null);
            }
            case "/user/password": {
                if (a.password == null || !a.password.equalsIgnoreCase(req.getString("old_password"))) {
                    return fail(400, "Wrong old password");
                }
                String pw = req.getString("new_password");
                if (pw == null || !pw.equalsIgnoreCase(req.getString("again_password"))) {
                    return fail(400, "The new passwords differ");
                }
                a.password = pw.toLowerCase();
                return ok(userJson(a, req.getString("token")));
            }
            case "/user/bind_phone": {
                String phone = req.getString("phone");
                if (!checkCode(phone, req.getString("code"))) return fail(400, "Wrong verify code");
                Account other = byPhone(phone);
                if (other != null && other != a) return fail(400, "The phone is bound to another account");
                a.phone = phone;
                return ok(null);
            }
            case "/ranking":
                return ok(rankings);
            case "/pay/coin": {
                JSONObject d = new JSONObject();
                d.put("balance", a.coins);
                d.put("price", priceOf(req));
                return ok(d);
            }
            case "/pay/order":
                return createOrder(a, req);
            default:
                return fail(404, "No such call: " + path);
        }
    }

    private static JSONObject login(JSONObject req) {
        String type = String.valueOf(req.getString("login_type"));
        String password = req.getString("password");
        String phone = req.getString("phone");
        Account a;
        switch (type) {
            case "LOGIN_USER":
                a = accounts.get(String.valueOf(req.getString("account")));
                if (a == null || a.password == null || !a.password.equalsIgnoreCase(password)) {
                    return fail(400, "Wrong account or password");
                }
                break;
            case "LOGIN_PHONE_PWD":
                a = byPhone(phone);
                if (a == null || a.password == null || !a.password.equalsIgnoreCase(password)) {
                    return fail(400, "Wrong phone number or password");
                }
                break;
            case "LOGIN_PHONE":
                if (!checkCode(phone, req.getString("code"))) return fail(400, "Wrong verify code");
                a = byPhone(phone);
                if (a == null) {
                    // a new phone registers
                    a = new Account();
                    a.account = phone;
                    a.phone = phone;
                    accounts.put(a.account, a);
                }
                break;
            case "LOGIN_VISITOR": {
                String device = req.getString("device_id");
                a = null;
                for (Account each : accounts.values()) {
                    if (device != null && !device.isEmpty() && device.equals(each.deviceId)) a = each;
                }
                if (a == null) {
                    a = new Account();
                    a.account = "visitor" + (++serial);
                    a.deviceId = device;
                    accounts.put(a.account, a);
                }
                break;
            }
            default:
                return fail(400, "Login type not supported: " + type);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.account);
        return ok(userJson(a, token));
    }

    // name + 18-character ID number: the birth date gives age and adulthood, the 17th digit the sex
    private static JSONObject certify(Account a, String name, String id) {
        if (name == null || name.trim().isEmpty()) return fail(400, "Name is empty");
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return fail(400, "Invalid ID number");
        LocalDate birth;
        try {
            birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return fail(400, "Invalid ID number");
        }
        LocalDate today = LocalDate.now();
        if (birth.isAfter(today)) return fail(400, "Invalid ID number");
        a.certified = true;
        a.birthDate = birth.toString();
        a.age = Period.between(birth, today).getYears();
        a.adult = a.age >= 18 ? 1 : 0;
        a.sex = (id.charAt(16) - '0') % 2 == 1 ? 1 : 2;
        return ok(queryJson(a));
    }

    private static JSONObject createOrder(Account a, JSONObject req) {
        String type = String.valueOf(req.getString("pay_type"));
        Order o = new Order();
        o.orderNo = "SDK" + System.currentTimeMillis() + (++serial);
        o.account = a.account;
        o.payType = type;
        o.orderNum = req.getString("order_num");
        o.goodsId = req.getString("goods_id");
        o.amount = req.getString("amount");
        JSONObject d = new JSONObject();
        d.put("ORDER_NO", o.orderNo);
        switch (type) {
            case "PAY_ALIPAY":
                d.put("response", "app_id=" + req.getString("app_id") + "&out_trade_no=" + o.orderNo
                        + "&total_amount=" + o.amount + "&subject=" + req.getString("goods_name"));
                break;
            case "PAY_WEIXIN":
                d.put("pay_url", baseUrl + "/wxpay?order_no=" + o.orderNo);
                break;
            case "PAY_PC": {
                int price = priceOf(req);
                if (a.coins < price) return fail(400, "Insufficient balance");
                a.coins -= price;
                o.status = 1;
                d.put("balance", a.coins);
                d.put("price", price);
                break;
            }
            default:
                return fail(400, "Pay type not supported: " + type);
        }
        orders.put(o.orderNo, o);
        lastOrder = o;
        return ok(d);
    }

    private static int priceOf(JSONObject req) {
        Integer price = coinPrices.get(String.valueOf(req.getString("goods_id")));
        if (price != null) return price;
        try {
            return (int) Math.round(Double.parseDouble(req.getString("amount")) * 10);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean checkCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    private static Account user(JSONObject req) {
        String account = tokens.get(String.valueOf(req.getString("token")));
        return account == null ? null : accounts.get(account);
    }

    private static Account byPhone(String phone) {
        if (phone == null) return null;
        for (Account a : accounts.values()) {
            if (phone.equals(a.phone)) return a;
        }
        return null;
    }

    private static JSONObject userJson(Account a, String token) {
        JSONObject u = new JSONObject();
        u.put("token", token);
        u.put("account", a.account);
        u.put("show_account", a.alias != null ? a.alias : a.account);
        u.put("mobile", a.phone == null ? "" : a.phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        u.put("is_bind_mobile", a.phone == null ? 0 : 1);
        u.put("online_time", 0);
        JSONObject q = queryJson(a);
        q.put("is_cert", String.valueOf(q.getIntValue("is_cert")));
        q.remove("is_bind_mobile");
        u.putAll(q);
        return u;
    }

    private static JSONObject queryJson(Account a) {
        JSONObject q = new JSONObject();
        q.put("is_cert", a.certified ? 1 : 0);
        q.put("is_bind_mobile", a.phone == null ? 0 : 1);
        q.put("is_adult", a.adult);
        q.put("sex", a.sex);
        q.put("age", a.age);
        q.put("birth_date", a.birthDate == null ? "" : a.birthDate);
        boolean minor = a.certified && a.adult == 0;
        q.put("left_play_time", minor ? minorPlayTime : 0);
        q.put("msg", minor ? minorMsg : "");
        return q;
    }

    private static JSONObject ok(Object data) {
        JSONObject r = new JSONObject();
        r.put("code", 200);
        r.put("msg", "success");
        r.put("data", data);
        return r;
    }

    private static JSONObject fail(int code, String msg) {
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    private static JSONObject expired() {
        return fail(401, "Login expired, please log in again");
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
