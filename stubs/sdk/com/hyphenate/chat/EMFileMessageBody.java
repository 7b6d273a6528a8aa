// Stand-in for the Hyphenate IM SDK (not served here): a body naming a local file (nothing is uploaded).
package com.hyphenate.chat;

import java.io.File;

public abstract class EMFileMessageBody extends EMMessageBody {
    private final String localUrl;

    protected EMFileMessageBody(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getFileName() {
        return new File(localUrl).getName();
    }
}
