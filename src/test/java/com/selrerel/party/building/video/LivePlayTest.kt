/*
 * Robolectric tests of the course video player on EducationDetailActivity. They cover play and
 * pause, the position label, seeking, the auto-hiding controls, full screen, the wake lock across
 * lifecycle changes, a connectivity broadcast and the end of playback. open() gives the lesson
 * file a 120000 ms duration before the page is built and returns the controller, so tests can
 * drive pause, stop, restart and configuration changes. Time only moves when idle() advances the
 * main looper, so every label, timeout and end-of-video check follows from the spans idled.
 */
package com.selrerel.party.building.video

import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaMetadataRetriever
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.pili.pldroid.player.widget.PLVideoView
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.detail.EducationDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowPowerManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LivePlayTest {

    /**
     * Advances the main looper's clock by ms and runs every task that falls due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Sends a real down and up touch at (20, 20), 20 ms apart, instead of performClick. The 400 ms
     * idle runs handling that is posted with a delay before the caller checks the result.
     */
    private fun View.tap() {
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20f, 20f, 0))
        idle(400)
    }

    /** The course video's page, its video two minutes long. */
    private fun open(): ActivityController<EducationDetailActivity> {
        val server = TestBackend.server()
        // The duration is keyed by the exact URL the page will load, so it must be registered
        // before the activity is built.
        ShadowMediaMetadataRetriever.addMetadata(server.url() + "upload/lesson1.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "120000")
        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(EducationDetailActivity::class.java,
                Intent(app, EducationDetailActivity::class.java).putExtra("article_id", 69)).setup()
        // The test waits until the page has added video_view.
        TestBackend.waitUntil { screen.get().findViewById<View>(R.id.video_view) != null }
        return screen
    }

    @Test
    fun playPauseSeekControlsAndFullScreen() {
        val screen = open()
        val detail = screen.get()
        val video = detail.findViewById<PLVideoView>(R.id.video_view)
        val current = detail.findViewById<TextView>(R.id.video_current_duration)
        val controls = detail.findViewById<View>(R.id.video_util)

        detail.findViewById<View>(R.id.video_play).performClick()
        assertEquals(View.GONE, detail.findViewById<View>(R.id.video_play).visibility)
        assertTrue(video.isPlaying)
        // 2.1 s of playback shows as "00:02", so the label shows whole seconds as mm:ss.
        idle(2100)
        assertEquals("00:02", current.text.toString())
        detail.findViewById<View>(R.id.video_pause).performClick()
        assertFalse(video.isPlaying)
        // Three seconds idled while paused leave the label unchanged.
        idle(3000)
        assertEquals("00:02", current.text.toString())

        // the user drags the seek bar to 1:05
        val seek = detail.findViewById<SeekBar>(R.id.video_schedule)
        // Calls the listener directly with fromUser true. 65000 ms must move the player and show
        // "01:05".
        shadowOf(seek).onSeekBarChangeListener.onProgressChanged(seek, 65_000, true)
        assertEquals(65_000L, video.currentPosition)
        assertEquals("01:05", current.text.toString())

        // a tap hides the controls, the next shows them for 3 s
        video.tap()
        assertEquals(View.GONE, controls.visibility)
        video.tap()
        assertEquals(View.VISIBLE, controls.visibility)
        idle(3000)
        assertEquals(View.GONE, controls.visibility)

        detail.findViewById<View>(R.id.video_full).performClick()
        // Robolectric does not rotate on a requested orientation, so the landscape qualifiers and
        // configuration change are applied by hand.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.requestedOrientation)
        RuntimeEnvironment.setQualifiers("+land")
        screen.configurationChange()
        assertEquals(View.GONE, detail.findViewById<View>(R.id.toolbar).visibility)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, detail.findViewById<View>(R.id.video_container).layoutParams.height)
        // back in full screen returns to portrait
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.requestedOrientation)
        assertFalse(detail.isFinishing)
        RuntimeEnvironment.setQualifiers("+port")
        screen.configurationChange()
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.toolbar).visibility)
    }

    /** Left for another app, the page lets the screen sleep and a paused video stays paused; a playing one plays on. */
    @Test
    fun inTheBackgroundTheScreenMaySleepAndAPausedVideoStaysPaused() {
        val screen = open()
        val detail = screen.get()
        val video = detail.findViewById<PLVideoView>(R.id.video_view)
        // The page holds a wake lock while in the foreground. Stopping releases it and restarting
        // takes it again.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        detail.findViewById<View>(R.id.video_play).performClick()
        detail.findViewById<View>(R.id.video_pause).performClick()
        screen.pause().stop()
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
        screen.restart().start().resume()
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        // A video paused before leaving stays paused on return.
        assertFalse(video.isPlaying)

        // The same video_pause button resumes playback. A playing video keeps playing through a
        // stop and restart and advances to "00:01" after 1.1 s.
        detail.findViewById<View>(R.id.video_pause).performClick()
        screen.pause().stop().restart().start().resume()
        assertTrue(video.isPlaying)
        idle(1100)
        assertEquals("00:01", detail.findViewById<TextView>(R.id.video_current_duration).text.toString())
    }

    /** A network change on a device without mobile data leaves the player alone. */
    @Test
    fun aNetworkChangeWithoutMobileDataLeavesThePlayerAlone() {
        val detail = open().get()
        // A null mobile network info stands for a device without mobile data. The legacy
        // connectivity action is then broadcast to the page, which must not finish.
        shadowOf(detail.getSystemService(ConnectivityManager::class.java)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null)
        detail.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        idle(100)
        assertFalse(detail.isFinishing)
    }

    /** Played to its end, the video shows the play overlay and the play icon again, its seek bar back at the start. */
    @Test
    fun theEndBringsBackThePlayOverlay() {
        val detail = open().get()
        detail.findViewById<View>(R.id.video_play).performClick()
        // At 60 s of the 120 s video it is still playing. The next 61 s take it past 121 s, which
        // is beyond its end.
        idle(60_000)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.video_play).visibility)
        idle(61_000)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.video_play).visibility)
        // At the end, the pause button's drawable is back to the play icon.
        assertEquals(R.drawable.icon_player_play, shadowOf(detail.findViewById<ImageView>(R.id.video_pause).drawable).createdFromResId)
        assertEquals(0, detail.findViewById<SeekBar>(R.id.video_schedule).progress)
        assertFalse(detail.findViewById<PLVideoView>(R.id.video_view).isPlaying)
    }
}
