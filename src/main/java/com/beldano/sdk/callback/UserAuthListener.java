/*
 * Reports the real-name check result: adult flag, sex, age and birthday.
 */
package com.beldano.sdk.callback;

/**
 * 实名认证结果回调
 */
public interface UserAuthListener {
    void isAuth(int isAdult, int sex, int age, String birthday);
}
