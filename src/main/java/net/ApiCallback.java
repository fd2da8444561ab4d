/*
 * Empty defaults let a caller override only the handlers it needs.
 */
package net;

/**
 * 网络请求回调。
 */
public abstract class ApiCallback<T> {

    public void onSuccess(T t) {
    }

    public void onFail(ApiError error) {
    }

    public void onError(ApiError error) {
        // By default an error goes on to onFail.
        onFail(error);
    }
}
