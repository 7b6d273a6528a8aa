// Stand-in for the Hyphenate IM SDK (not served here): told when the session to the IM server ends.
// There is no server here, so only EMClient.disconnect (the stand-in's own way to end a session, e.g.
// for tests) reports anything.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
