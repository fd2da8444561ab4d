/*
 * Thin static wrappers over fastjson's JSON class that turn beans and lists into JSON text and
 * back; MMKVUtils and ApiClient route JSON through them.
 */
package com.beldano.sdk.util.fastjson;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON through fastjson.
 */
public class FastJsonUtils {

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> T toObj(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static <T> List<T> toList(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }
}
