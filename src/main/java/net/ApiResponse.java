/*
 * Status flags of a backend response, with its error message and getWX value.
 */
package net;

/**
 * 后台接口返回的通用状态。
 */
public interface ApiResponse {
    boolean isSuccess();

    boolean isLoginFail();

    boolean isNeedBindPhone();

    boolean isBanEmulator();

    boolean isNeedAuth();

    String getErrorMsg();

    String getWX();
}
