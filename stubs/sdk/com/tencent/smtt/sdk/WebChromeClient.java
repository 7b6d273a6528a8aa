// Stand-in for the Tencent X5 WebView SDK (not served here): JS dialogs of an X5 WebView, passed on
// from the Android WebView inside it. false: not handled (the Android WebView's default applies).
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }
}
