package com.beldano.sdk.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Web view settings for the SDK's H5 pages.
 */
public class WebViewConfigUtil {

    /**
     * JavaScript and DOM storage on (the pages call JsBridge and keep state).
     */
    public static void setWebViewConfig(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
