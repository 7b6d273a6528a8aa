// Stand-in for the Umeng share SDK (not served here): open() shows the share board as a plain list
// dialog of the display list; a tap goes to the board callback (else it shares to that platform).
// share() cannot hand the link to a social app here: the callback gets onError.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private UMShareListener callback;
    private SHARE_MEDIA platform;
    private UMWeb media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    /** The board config sets the board's look, which this plain board does not have. */
    public void open(com.umeng.socialize.shareboard.ShareBoardConfig config) {
        open();
    }

    public void open() {
        String[] words = new String[displayList.length];
        for (int i = 0; i < words.length; i++) words[i] = displayList[i].getShowWord();
        new AlertDialog.Builder(activity)
                .setItems(words, (dialog, which) -> {
                    SHARE_MEDIA chosen = displayList[which];
                    if (boardListener != null) boardListener.onclick(new SnsPlatform(chosen), chosen);
                    else setPlatform(chosen).share();
                })
                .show();
    }

    public void share() {
        // No onStart comes first, and with no callback set nothing happens at all; Umeng's share()
        // opens the chosen platform's app and reports onStart before the result.
        if (callback != null) {
            callback.onError(platform, new Throwable("no " + platform + " app is installed on this device"));
        }
    }
}
