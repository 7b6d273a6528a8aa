/*
 * Stand-in for Tiny (com.zxy.android:tiny 0.0.x, image compression), not served by the registries
 * here. Only what the app calls: the callback of Tiny's file compression.
 */
package com.zxy.tiny.callback;

public interface FileCallback {

    /**
     * Called on the main thread. outfile is the path of the compressed JPEG, or null when the
     * picture could not be read or written.
     */
    void callback(boolean isSuccess, String outfile);
}
