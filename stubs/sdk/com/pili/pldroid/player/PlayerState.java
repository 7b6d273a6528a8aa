// Stand-in for the Pili (Qiniu) player SDK (not served here): the player's state.
package com.pili.pldroid.player;

public enum PlayerState { IDLE, PREPARED, PLAYING, PAUSED, COMPLETED }
