// Stand-in for the Tencent X5 WebView SDK (not served here): page events of an X5 WebView, passed on
// from the Android WebView inside it.
package com.tencent.smtt.sdk;

public class WebViewClient {
    public void onLoadResource(WebView view, String url) {
    }

    public void onPageFinished(WebView view, String url) {
    }
}
