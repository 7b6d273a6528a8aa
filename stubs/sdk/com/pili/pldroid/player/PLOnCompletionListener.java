// Stand-in for the Pili (Qiniu) player SDK (not served here): playback reached the end.
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
