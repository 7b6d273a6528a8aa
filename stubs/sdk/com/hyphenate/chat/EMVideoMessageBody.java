// Stand-in for the Hyphenate IM SDK (not served here): a video body (path, thumbnail, length in s).
package com.hyphenate.chat;

public class EMVideoMessageBody extends EMFileMessageBody {
    private final String localThumb;
    private final int length;

    public EMVideoMessageBody(String localUrl, String localThumb, int length) {
        super(localUrl);
        this.localThumb = localThumb;
        this.length = length;
    }

    public String getLocalThumb() {
        return localThumb;
    }

    public int getDuration() {
        return length;
    }
}
