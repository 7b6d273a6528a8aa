// Stand-in for the Pili (Qiniu) player SDK (not served here): a playback error (none is raised here).
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
