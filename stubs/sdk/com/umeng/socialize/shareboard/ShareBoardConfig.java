// Stand-in for the Umeng share SDK (not served here): the share board's look; the plain board here
// (an AlertDialog) has one look, so the position is only kept.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public static final int SHAREBOARD_POSITION_CENTER = 2;

    private int position;

    public ShareBoardConfig setShareboardPostion(int position) {
        this.position = position;
        return this;
    }
}
