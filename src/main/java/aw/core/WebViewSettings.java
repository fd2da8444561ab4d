package aw.core;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view behaviour for the float ball's pages.
 */
public class WebViewSettings {

    /**
     * Keeps the page's navigation inside the web view (not the browser).
     */
    public static void apply(WebView webView) {
        // A plain WebViewClient lets links load in this web view.
        webView.setWebViewClient(new WebViewClient());
    }
}
