/*
 * Plays one video, whose URL comes from the fragment arguments under "videoUrl", in a PLVideoView
 * with its own controls: a play overlay, a pause/play icon, a full-screen toggle and a seek bar.
 * mHandler polls the player every 50 ms with SHOW_PROGRESS messages to move the seek bar and time
 * labels. When a poll finds the player stopped, it calls onCompletion, which resets the screen for
 * a fresh start once an info callback has set canReset. Taps on the video show or hide the control
 * bar, which HIDE_UTIL hides again after 3 s. A connectivity receiver, registered in initData and
 * unregistered in onDestroy, saves the position and asks before going on when the device moves
 * from Wi-Fi to mobile data.
 */
package com.selrerel.party.building.video

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.home.detail.EducationDetailActivity
import com.hyphenate.util.DensityUtil
import com.pili.pldroid.player.AVOptions
import com.pili.pldroid.player.PLOnCompletionListener
import com.pili.pldroid.player.PLOnErrorListener
import com.pili.pldroid.player.PLOnInfoListener
import com.pili.pldroid.player.PlayerState
import com.pili.pldroid.player.widget.PLVideoView
import java.util.Locale

@PageLayout(layoutRes = R.layout.fragment_live_play)
class LivePlayFragment : BaseFragment(), View.OnClickListener,
    SeekBar.OnSeekBarChangeListener,
    PLOnCompletionListener, PLOnErrorListener, PLOnInfoListener {
    /**
     * What-codes for mHandler. FADE_OUT is handled with no action, HIDE_UTIL hides the control bar
     * and stops polling, and SHOW_PROGRESS runs one poll that may schedule the next.
     */
    private val FADE_OUT = 1
    private val HIDE_UTIL = 3
    private val SHOW_PROGRESS = 2

    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Playback position in milliseconds, saved by connectionReceiver when Wi-Fi is lost; the
     * resume dialog seeks back to it.
     */
    private var position: Long = 0
    private lateinit var videoUrl: String
    /**
     * Set when a broadcast sees Wi-Fi connected and cleared when the move to mobile data is
     * handled, so the dialog appears once per switch and not on every later broadcast.
     */
    private var isLastWifiConnected = false

    /**
     * Set only by info code 10002 and cleared by onCompletion when it resets, so a reset happens
     * once per arming rather than on every poll that finds the player stopped.
     */
    private var canReset = false

    /** Whether the video was playing when the screen paused, so that resuming plays it on. */
    private var playOnResume = false

    // The view from onCreateView; the support Fragment of this library has no requireView().
    private fun requireView(): View = view!!

    /**
     * The path is not handed to the player here. Nothing plays until the play overlay is tapped in
     * onClick.
     */
    override fun initData() {
        videoUrl = arguments!!.getString("videoUrl")
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")

        // Must stay paired with the unregisterReceiver in onDestroy; unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        activity?.registerReceiver(connectionReceiver, filter)
        // Held from here until releaseWakeLock in onPause, and again from each onResume.
        acquireWakeLock()
    }

    /**
     * Sets no toolbar; it puts the gesture detector on the video view, so taps the detector
     * recognises go to GestureListener.
     */
    override fun setToolbar(savedInstanceState: Bundle?) {
        val gestureDetector =
            GestureDetector(activity, GestureListener())

        requireView().findViewById<PLVideoView>(R.id.video_view)
            .setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
    }

    /**
     * initVodPlayer looks the player up through requireView(), so it must run after the view
     * exists, as it does here.
     */
    override fun initView() {
        requireView().findViewById<AppCompatImageView>(R.id.video_pause).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.video_full).setOnClickListener(this)
        requireView().findViewById<SeekBar>(R.id.video_schedule)
            .setOnSeekBarChangeListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.video_play).setOnClickListener(this)
        initVodPlayer()
    }

    /**
     * If the player's native code fails to load, the UnsatisfiedLinkError is only printed and the
     * player keeps its defaults.
     */
    private fun initVodPlayer() {
        try {
            val options = AVOptions()

            options.setInteger("open-retry-times", 5)
            options.setInteger("log-level", 5)

            // Network timeout of 10 * 1000 = 10000 ms.
            options.setInteger("timeout", 10 * 1000)
            options.setInteger("mediacodec", 0)
            requireView().findViewById<PLVideoView>(R.id.video_view).setLooping(false)

            requireView().findViewById<PLVideoView>(R.id.video_view).setAVOptions(options)
            requireView().findViewById<PLVideoView>(R.id.video_view).setDisplayAspectRatio(1)
            requireView().findViewById<PLVideoView>(R.id.video_view).setOnCompletionListener(this)
            requireView().findViewById<PLVideoView>(R.id.video_view).setOnErrorListener(this)
            requireView().findViewById<PLVideoView>(R.id.video_view).setOnInfoListener(this)
            // The video_loading view is shown by the player while it buffers.
            requireView().findViewById<PLVideoView>(R.id.video_view)
                .setBufferingIndicator(requireView().findViewById(R.id.video_loading))
            requireView().findViewById<PLVideoView>(R.id.video_view)
                .setWakeMode(activity, PowerManager.PARTIAL_WAKE_LOCK)
        } catch (e: UnsatisfiedLinkError) {
            e.printStackTrace()
        }

    }

    /**
     * startOrPause chooses by isPlaying, so after setVideoPath on the play overlay it always takes
     * the start branch.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.video_play -> {
                requireView().findViewById<AppCompatImageView>(R.id.video_play).visibility = View.GONE
                requireView().findViewById<PLVideoView>(R.id.video_view).setVideoPath(videoUrl)
                startOrPause()
            }
            R.id.video_pause -> {
                startOrPause()
            }
            R.id.video_full -> {
                val requestedOrientation = activity!!.requestedOrientation
                // Example: from LANDSCAPE, USER or SENSOR_LANDSCAPE it goes to PORTRAIT; from any
                // other value, such as UNSPECIFIED, it goes to LANDSCAPE. The layout change
                // follows in onConfigurationChanged.
                val targetOrientation =
                    if ((requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) || (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER) || (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)) {
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    } else {
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }
                activity!!.requestedOrientation = targetOrientation
            }
        }
    }

    /**
     * Pausing does not stop the poll chain itself. The next SHOW_PROGRESS finds isPlaying false
     * and calls onCompletion instead of scheduling again. Starting schedules the first poll 500 ms
     * later.
     */
    private fun startOrPause() {
        if (requireView().findViewById<PLVideoView>(R.id.video_view).isPlaying) {
            requireView().findViewById<AppCompatImageView>(R.id.video_pause).setImageResource(R.drawable.icon_player_play)
            requireView().findViewById<PLVideoView>(R.id.video_view)?.pause()
            if (requireView().findViewById<PLVideoView>(R.id.video_view).isPlaying) {
                mHandler.removeMessages(SHOW_PROGRESS)
                requireView().findViewById<PLVideoView>(R.id.video_view)?.pause()
            }
        } else {
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 500)

            requireView().findViewById<AppCompatImageView>(R.id.video_pause).setImageResource(R.drawable.icon_player_pause)
            requireView().findViewById<PLVideoView>(R.id.video_view)?.start()
        }
    }

    /**
     * Also called by mHandler whenever a poll finds the player not playing. It does nothing unless
     * the seek bar reads 0 and canReset is set; then it pauses, shows the play overlay and re-sets
     * the path for a fresh start.
     */
    override fun onCompletion() {
        // Progress is in milliseconds because updateProgress sets max to the duration. A pause at
        // 12 s leaves progress at 12000, so nothing is reset and a later start continues from
        // there.
        val position = requireView().findViewById<SeekBar>(R.id.video_schedule).progress
        if (position == 0 && canReset) {
            canReset = false
            requireView().findViewById<PLVideoView>(R.id.video_view)?.pause()
            requireView().findViewById<AppCompatImageView>(R.id.video_pause).setImageResource(R.drawable.icon_player_play)
            requireView().findViewById<AppCompatImageView>(R.id.video_play).visibility = View.VISIBLE
            requireView().findViewById<PLVideoView>(R.id.video_view).setVideoPath(videoUrl)
        }

    }


    override fun onInfo(what: Int, extra: Int) {
        when (what) {
            // Codes other than 10002 start polling at once; 10002 only arms canReset.
            3 -> {
                mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 0)
            }
            // Nothing is scheduled here; the reset waits for a poll that finds the player stopped.
            10002 -> {
                canReset = true
            }
            else -> {
                mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 0)
            }
        }
    }

    //播放功能异常回调
    override fun onError(p0: Int): Boolean {
        // Any error code closes the host activity, and returning true marks the error as handled.
        activity!!.finish()
        return true
    }

    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val pos: Long
            when (msg.what) {
                FADE_OUT -> {
                }
                HIDE_UTIL -> {
                    // Hiding the bar also ends polling; toggleUtilVisibility and
                    // onStopTrackingTouch start it again.
                    val utilView = view?.findViewById<LinearLayout>(R.id.video_util)
                    if (utilView != null) {
                        utilView.visibility = View.GONE
                    }
                    removeMessages(SHOW_PROGRESS)
                }
                SHOW_PROGRESS -> {
                    pos = updateProgress()

                    // A poll either hands off to onCompletion when the player is not playing or
                    // schedules the next poll in 50 ms. updateProgress returns -1 only when there
                    // is no view.
                    if (view?.findViewById<PLVideoView>(R.id.video_view) != null) {
                        if (!requireView().findViewById<PLVideoView>(R.id.video_view).isPlaying) {
                            onCompletion()
                        } else if (pos != -1L) {
                            val msgNew = obtainMessage(SHOW_PROGRESS)
                            sendMessageDelayed(msgNew, 50)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the current position in milliseconds, or -1 when there is no view. Max and progress
     * change only once the duration is known (> 0). Secondary progress shows the buffered share,
     * e.g. duration 120000 and 25 percent give 30000.
     */
    private fun updateProgress(): Long {
        var currentPosition: Long = -1
        if (view?.findViewById<PLVideoView>(R.id.video_view) != null) {
            currentPosition = requireView().findViewById<PLVideoView>(R.id.video_view).currentPosition
            val duration = requireView().findViewById<PLVideoView>(R.id.video_view).duration
            if (requireView().findViewById<SeekBar>(R.id.video_schedule) != null) {
                if (duration > 0) {
                    requireView().findViewById<SeekBar>(R.id.video_schedule).max = duration.toInt()
                    requireView().findViewById<SeekBar>(R.id.video_schedule).progress =
                        currentPosition.toInt()
                }
                val percent = requireView().findViewById<PLVideoView>(R.id.video_view).bufferPercentage
                requireView().findViewById<SeekBar>(R.id.video_schedule).secondaryProgress =
                    (duration * percent / 100).toInt()
            }
            if (requireView().findViewById<AppCompatTextView>(R.id.video_total_duration) != null) {
                requireView().findViewById<AppCompatTextView>(R.id.video_total_duration)?.text =
                    generateTime(duration)
            }
            if (requireView().findViewById<AppCompatTextView>(R.id.video_current_duration) != null)
                requireView().findViewById<AppCompatTextView>(R.id.video_current_duration)?.text =
                    generateTime(currentPosition)
        }
        return currentPosition
    }

    /**
     * Turns milliseconds into mm:ss, or hh:mm:ss from one hour on. Example: 3725000 ms gives 3725
     * s, so 1 h, 2 min and 5 s, shown as "01:02:05"; 65000 ms gives "01:05". Locale.US keeps the
     * digits ASCII.
     */
    private fun generateTime(time: Long): String {
        val totalSeconds = (time / 1000).toInt()
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        return if (hours > 0) {
            String.format(
                Locale.US,
                "%02d:%02d:%02d",
                hours,
                minutes,
                seconds
            )
        } else {
            String.format(
                Locale.US,
                "%02d:%02d",
                minutes,
                seconds
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // The wake lock was released in onPause. playOnResume makes startOrPause take its start
        // branch, which also restarts polling.
        acquireWakeLock()
        if (playOnResume) startOrPause()
    }

    override fun onPause() {
        super.onPause()
        // Must be read before the pause below, since after it isPlaying would be false.
        playOnResume = view?.findViewById<PLVideoView>(R.id.video_view)?.isPlaying == true
        view?.findViewById<PLVideoView>(R.id.video_view)?.pause()
        releaseWakeLock()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<PLVideoView>(R.id.video_view)?.stopPlayback()
    }

    /**
     * The view lookups use safe calls, so they do nothing when no view is attached. The wake-lock
     * release and the unregister still run.
     */
    override fun onDestroy() {
        view?.findViewById<PLVideoView>(R.id.video_view)?.pause()
        view?.findViewById<PLVideoView>(R.id.video_view)?.setVideoPath("")
        view?.findViewById<PLVideoView>(R.id.video_view)?.stopPlayback()
        releaseWakeLock()
        activity?.unregisterReceiver(connectionReceiver)
        super.onDestroy()
    }

    private fun acquireWakeLock() {
        // Does nothing while a lock is held. It is acquired with no timeout, so it stays held
        // until releaseWakeLock.
        if (null == wakeLock) {
            val pm = activity?.getSystemService(Context.POWER_SERVICE) as PowerManager
            // A screen-bright lock keeps the display on during playback; the string only tags the
            // lock.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SmsSyncService.sync() wakelock.")
            wakeLock?.acquire()
        }
    }

    /**
     * Clearing the field lets acquireWakeLock create a new lock on the next onResume. It does
     * nothing when no lock is held.
     */
    private fun releaseWakeLock() {
        wakeLock?.release()
        wakeLock = null
    }

    /**
     * Confirming only seeks to the saved position and does not start playback. The other button
     * closes the host activity.
     */
    private fun showResumeDialog() {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage("确认继续播放吗？")
        builder.setTitle("提示")
        builder.setPositiveButton("确认") { dialog, which ->
            dialog.dismiss()
            if (view?.findViewById<PLVideoView>(R.id.video_view) != null) {
                requireView().findViewById<PLVideoView>(R.id.video_view).seekTo(position.toInt())
            }
        }
        builder.setNegativeButton("退出") { dialog, which ->
            dialog.dismiss()
            activity?.finish()
        }
        builder.create().show()
    }

    private val connectionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val manager = activity!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // null on a device without mobile data
            val dataNetwork = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            val wifiNetwork = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            Log.d("player", "mobile ${dataNetwork?.isConnected} wifi ${wifiNetwork.isConnected}")
            // Example: Wi-Fi up sets the latch. A later broadcast with mobile connected and Wi-Fi
            // down shows the dialog once and clears it. More mobile-only broadcasts show nothing
            // until Wi-Fi is seen again.
            if (!isLastWifiConnected && wifiNetwork.isConnected) {
                isLastWifiConnected = true
            }
            // Switched from Wi-Fi to mobile data: remember the position and ask before going on
            if (isLastWifiConnected && dataNetwork?.isConnected == true && !wifiNetwork.isConnected) {
                isLastWifiConnected = false
                position = requireView().findViewById<PLVideoView>(R.id.video_view).currentPosition.toLong()
                showResumeDialog()
            }
        }
    }

    /**
     * A single tap is reported only once a double tap is ruled out. A single tap toggles the
     * control bar; a double tap toggles it and also plays or pauses.
     */
    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onDoubleTap(e: MotionEvent): Boolean {
            toggleUtilVisibility()
            startOrPause()
            return super.onDoubleTap(e)
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            toggleUtilVisibility()
            return super.onSingleTapConfirmed(e)
        }

    }

    /**
     * Stops the auto-hide and polling, so a poll cannot move the thumb while the user drags it.
     */
    override fun onStartTrackingTouch(p0: SeekBar?) {
        mHandler.removeMessages(HIDE_UTIL)
        mHandler.removeMessages(SHOW_PROGRESS)
    }

    /**
     * Seeks on every user move, in milliseconds because max equals the duration. Once the player
     * reports COMPLETED, drags move only the bar.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            if (requireView().findViewById<PLVideoView>(R.id.video_view).playerState != PlayerState.COMPLETED) {
                val newPosition = progress.toLong()
                requireView().findViewById<PLVideoView>(R.id.video_view)
                    .seekTo(newPosition)
                if (requireView().findViewById<AppCompatTextView>(R.id.video_current_duration) != null)
                    requireView().findViewById<AppCompatTextView>(R.id.video_current_duration)?.text =
                        generateTime(newPosition)
            }
        }
    }

    /**
     * Restarts the 3 s auto-hide and resumes polling after 500 ms.
     */
    override fun onStopTrackingTouch(p0: SeekBar?) {
        mHandler.sendEmptyMessageDelayed(HIDE_UTIL, 3000)
        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 500)
    }

    /**
     * Showing the bar starts polling and the 3 s auto-hide; hiding it cancels both.
     */
    private fun toggleUtilVisibility() {
        if (view?.findViewById<LinearLayout>(R.id.video_util)?.visibility == View.VISIBLE) {
            view?.findViewById<LinearLayout>(R.id.video_util)?.visibility =
                View.GONE
            mHandler.removeMessages(HIDE_UTIL)
            mHandler.removeMessages(SHOW_PROGRESS)
        } else {
            view?.findViewById<LinearLayout>(R.id.video_util)?.visibility =
                View.VISIBLE
            mHandler.sendEmptyMessageDelayed(HIDE_UTIL, 3000)
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 500)
        }
    }

    /**
     * Public so the host activity can pass key events in. Back in full screen returns to portrait
     * instead of closing the activity.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFull()) {
                activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                activity?.finish()
            }
        }
    }

    /**
     * Counts only LANDSCAPE and SENSOR_LANDSCAPE, so with USER orientation back closes the
     * activity, though onClick treats USER as full screen.
     */
    private fun isFull(): Boolean {
        var flag = false
        if (activity != null) {
            val orientation = activity!!.requestedOrientation
            flag = (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) || (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        }

        return flag
    }

    /**
     * Reads the orientation from resources rather than newConfig. The cast throws
     * ClassCastException unless the host is EducationDetailActivity, whose toolbar is shown or
     * hidden here.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        var orientation = resources.configuration.orientation
        var host = activity as EducationDetailActivity
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            requireView().findViewById<RelativeLayout>(R.id.video_container).systemUiVisibility =
                View.SYSTEM_UI_FLAG_VISIBLE
            // The portrait player area is 210 dp high and full width.
            requireView().findViewById<RelativeLayout>(R.id.video_container).layoutParams.height =
                DensityUtil.dip2px(requireContext(), 210f)
            requireView().findViewById<RelativeLayout>(R.id.video_container).layoutParams.width =
                ViewGroup.LayoutParams.MATCH_PARENT

            activity?.window?.attributes?.flags =
                activity?.window?.attributes?.flags!!.and(WindowManager.LayoutParams.FLAG_FULLSCREEN.inv())
            // Assigning the attributes back applies the changed flags to the window.
            activity?.window?.attributes = activity?.window?.attributes

            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            host.findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE

        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            host.findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
            // Locking to sensor landscape lets the video turn between the two landscape sides and
            // keeps it in full screen until back or the full-screen button asks for portrait.
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

            activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            view?.findViewById<RelativeLayout>(R.id.video_container)?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
            requireView().findViewById<RelativeLayout>(R.id.video_container).layoutParams.height =
                ViewGroup.LayoutParams.MATCH_PARENT
            requireView().findViewById<RelativeLayout>(R.id.video_container).layoutParams.width =
                ViewGroup.LayoutParams.MATCH_PARENT
            // Setting the changed params again makes the container lay itself out at full size.
            requireView().findViewById<RelativeLayout>(R.id.video_container)
                .setLayoutParams(requireView().findViewById<RelativeLayout>(R.id.video_container).layoutParams)

            activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )

        }

    }

}
