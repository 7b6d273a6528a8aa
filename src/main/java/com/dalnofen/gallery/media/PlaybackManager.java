/*
 * A process-wide holder for at most one VideoView. show replaces any current video with a new
 * full-size view, and close stops and detaches it. The pause and resume hooks follow the activity.
 */
package com.dalnofen.gallery.media;

import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * Plays one video over the gallery's pages. While it shows, Back closes it first.
 */
public class PlaybackManager {

    private static PlaybackManager instance;

    private VideoView videoView;

    /**
     * Lazily creates the one shared instance, synchronized so that concurrent first calls get the
     * same instance.
     */
    public static synchronized PlaybackManager getInstance() {
        if (instance == null) {
            instance = new PlaybackManager();
        }
        return instance;
    }

    /** Plays the video at path over the whole of container. */
    public void show(ViewGroup container, String path) {
        // Closing first ensures only one VideoView is ever attached.
        close(false, false);
        videoView = new VideoView(container.getContext());
        container.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setVideoPath(path);
        videoView.start();
    }

    public boolean isShowing() {
        return videoView != null;
    }

    /** Stops the video and takes it away; there is no animation to run or skip. */
    public void close(boolean animated, boolean byUser) {
        if (videoView == null) {
            return;
        }
        videoView.stopPlayback();
        // Detaches from whatever parent the view has now, which works even if the container
        // changed.
        if (videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        videoView = null;
    }

    public void onPause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void onResume() {
        if (videoView != null) {
            // After a pause, start resumes the video from where it stopped.
            videoView.start();
        }
    }

    public void destroy() {
        close(false, false);
    }
}
