/*
 * An Exception, so that it carries a message; type is the code that callers read through getType.
 */
package net;

/**
 * 请求错误：type 为后台返回的 code，1 表示网络失败。
 */
public class ApiError extends Exception {

    private final int type;

    public ApiError(int type, String message) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
