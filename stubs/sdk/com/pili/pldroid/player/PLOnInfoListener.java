// Stand-in for the Pili (Qiniu) player SDK (not served here): player info events (nothing is
// rendered here, so none is sent).
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    void onInfo(int what, int extra);
}
