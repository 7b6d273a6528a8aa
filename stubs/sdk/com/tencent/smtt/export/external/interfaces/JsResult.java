// Stand-in for the Tencent X5 WebView SDK (not served here): the answer to a JS alert/confirm.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void confirm();

    void cancel();
}
