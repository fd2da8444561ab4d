/*
 * Sends a JSON POST to baseUrl plus path on the network executor and hands the parsed reply to the
 * callback on the main thread. post adds the current token and app id unless the caller supplied
 * them. request writes the body and reads the whole reply as UTF-8. The callback then gets either
 * onSuccess with the bean or onError with an ApiError.
 */
package net;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.dialog.BaseResponse;

/**
 * 后台 HTTP 接口：JSON 请求与返回，地址由 AwSDK.init 读取的设置给出。
 */
public class ApiClient {

    /**
     * Must be set before the first post; it is joined to each path with no separator added.
     */
    public static volatile String baseUrl;

    public static <T extends BaseResponse> void post(String path, Map<String, Object> params, Class<T> type,
                                                     ApiCallback<T> callback) {
        // Copied so the caller's map is left unchanged; putIfAbsent keeps a token or app_id the
        // caller already put in.
        Map<String, Object> body = params == null ? new HashMap<>() : new HashMap<>(params);
        body.putIfAbsent("token", MMKVUtils.getToken());
        body.putIfAbsent("app_id", Constants.APP_ID);
        AppExecutors.getInstance().networkIO().execute(() -> {
            T bean = null;
            ApiError error;
            try {
                // Any exception from the request, the parse or the success check becomes an
                // ApiError of type 1 carrying the exception's message.
                bean = FastJsonUtils.toObj(request(path, FastJsonUtils.toJson(body)), type);
                error = bean.isSuccess() ? null : new ApiError(bean.code, bean.getErrorMsg());
            } catch (Exception e) {
                error = new ApiError(1, e.getMessage());
            }
            final T result = bean;
            final ApiError fail = error;
            // With no callback the request still runs; only the reply is dropped.
            if (callback == null) {
                return;
            }
            MainLooper.getInstance().post(() -> {
                if (fail == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(fail);
                }
            });
        });
    }

    private static String request(String path, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an HTTP error status, so such replies also reach post as type
        // 1.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            return buf.toString(StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }
}
