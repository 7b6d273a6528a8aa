// Stand-in for the Hyphenate IM SDK (not served here): a file body.
package com.hyphenate.chat;

public class EMNormalFileMessageBody extends EMFileMessageBody {
    public EMNormalFileMessageBody(String localUrl) {
        super(localUrl);
    }
}
