/*
 * Checks two utilities with time controlled by the test. The first test advances Robolectric's
 * main looper clock to follow a button countdown from start to reset. The second test sets a
 * default time zone in which it is noon now, so that today and yesterday must be decided by local
 * midnight, and puts the saved time zone back even if an assertion fails.
 */
package com.selrerel.util

import android.os.Looper
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CountDownHelperTest {

    @Test
    fun countsDownOnTheButtonThenRestoresIt() {
        val button = Button(RuntimeEnvironment.getApplication())
        // The button starts disabled so the test can show that the countdown re-enables it when it
        // ends.
        button.isEnabled = false
        CountDownHelper.createTimer(3, button).start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        // After 1.1 seconds of a 3-second countdown, the label shows the 2 seconds still left.
        assertEquals("2s", button.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("发送验证码", button.text.toString())
        assertTrue(button.isEnabled)
        // When the timer has finished, the helper reports -1 remaining.
        assertEquals(-1, CountDownHelper.getRemainingMillis())
    }

    /** Today and yesterday are the phone's own days: in a zone where it is noon now, one of the two midnights is not UTC's. */
    @Test
    fun relativeTimeCountsLocalDays() {
        val saved = TimeZone.getDefault()
        // The offset is 12 hours in milliseconds minus the UTC time of day now. For example, at
        // 09:00 UTC the time of day is 32,400,000 ms, the offset is 10,800,000 ms (UTC+3), and
        // local time is 12:00.
        TimeZone.setDefault(SimpleTimeZone((43_200_000 - Calendar.getInstance().timeInMillis % 86_400_000).toInt(), "noon"))
        try {
            val time = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 1) }
            // 00:01 today, local time, prints as a bare time. Two minutes earlier is 23:59 on the
            // local day before, which prints with "昨天".
            assertEquals("00:01", DateUtil.formatRelativeTime(time.timeInMillis))
            time.add(Calendar.MINUTE, -2)
            assertEquals("昨天 23:59", DateUtil.formatRelativeTime(time.timeInMillis))
        } finally {
            TimeZone.setDefault(saved)
        }
    }
}
