// Stand-in for the Pili (Qiniu) player SDK (not served here): a plain view that plays nothing (no
// decoding, no network) but keeps the path, the play/pause state and the position, which advances
// with the clock (SystemClock.uptimeMillis) while playing. The duration is the one the media at the
// path states in its metadata (MediaMetadataRetriever), 0 when unknown; with a known duration playback
// completes at its end: the position goes back to the start and the completion listener is told. The
// first start of a path tells the info listener that video (3) and audio (10002) rendering began.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PlayerState;

public class PLVideoView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::complete;
    private String path;
    private PlayerState state = PlayerState.IDLE;
    private long duration;
    private long position;
    private long startedAt;
    private boolean looping;
    private boolean rendered;
    private View bufferingIndicator;
    /**
     * The options are kept but never read, whereas the real player applies them to decoding and
     * network loading.
     */
    private AVOptions options;
    private PLOnCompletionListener onCompletionListener;
    /**
     * This listener is stored but never called, because nothing here fails; the real player
     * reports playback errors to it.
     */
    private PLOnErrorListener onErrorListener;
    private PLOnInfoListener onInfoListener;

    public PLVideoView(Context context) {
        super(context);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        handler.removeCallbacks(completion);
        this.path = path;
        position = 0;
        rendered = false;
        duration = durationOf(path);
        state = path == null || path.isEmpty() ? PlayerState.IDLE : PlayerState.PREPARED;
    }

    private static long durationOf(String path) {
        if (path == null || path.isEmpty()) return 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void start() {
        if (state == PlayerState.IDLE || state == PlayerState.PLAYING) return;
        startedAt = SystemClock.uptimeMillis();
        state = PlayerState.PLAYING;
        // The indicator is only ever hidden here, since nothing buffers; the real player shows it
        // while loading.
        if (bufferingIndicator != null) bufferingIndicator.setVisibility(GONE);
        scheduleCompletion();
        if (!rendered && onInfoListener != null) {
            rendered = true;
            onInfoListener.onInfo(3, 0);
            onInfoListener.onInfo(10002, 0);
        }
    }

    public void pause() {
        if (state != PlayerState.PLAYING) return;
        position = getCurrentPosition();
        state = PlayerState.PAUSED;
        handler.removeCallbacks(completion);
    }

    public void stopPlayback() {
        handler.removeCallbacks(completion);
        position = 0;
        state = path == null || path.isEmpty() ? PlayerState.IDLE : PlayerState.PREPARED;
    }

    public boolean isPlaying() {
        return state == PlayerState.PLAYING;
    }

    public PlayerState getPlayerState() {
        return state;
    }

    public long getCurrentPosition() {
        long now = position;
        if (state == PlayerState.PLAYING) now += SystemClock.uptimeMillis() - startedAt;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public long getDuration() {
        return duration;
    }

    /** Nothing is buffered. */
    public int getBufferPercentage() {
        return 0;
    }

    public void seekTo(long msec) {
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        if (state == PlayerState.PLAYING) {
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    public void seekTo(int msec) {
        seekTo((long) msec);
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (duration > 0) handler.postDelayed(completion, Math.max(0, duration - getCurrentPosition()));
    }

    private void complete() {
        if (state != PlayerState.PLAYING) return;
        if (looping) {
            position = 0;
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
            return;
        }
        position = 0;
        state = PlayerState.COMPLETED;
        if (onCompletionListener != null) onCompletionListener.onCompletion();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    /** The picture's aspect mode; nothing is drawn here. */
    public void setDisplayAspectRatio(int ratio) {
    }

    /** The player takes no wake lock here. */
    public void setWakeMode(Context context, int mode) {
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        onInfoListener = listener;
    }
}
