/*
 * Carries one value, a token, through a plain setter and getter.
 */
package com.beldano.sdk.bean;

/**
 * An ad event report.
 */
public class AdReportData {

    private String token;

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
