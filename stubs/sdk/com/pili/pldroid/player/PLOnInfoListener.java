// Stand-in for the Pili (Qiniu) player SDK (not served here): player info events (PLVideoView sends
// the start of video (3) and audio (10002) rendering).
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    void onInfo(int what, int extra);
}
