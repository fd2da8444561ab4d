/*
 * Reports a successful login with the user's data, or a logout with its type.
 */
package com.beldano.sdk.callback;

import com.beldano.sdk.bean.LoginResultBean;

/**
 * 登录与注销回调
 */
public interface LoginListener {
    void onLoginSuccess(LoginResultBean.DataBean user);

    void onLogout(int logoutType);
}
