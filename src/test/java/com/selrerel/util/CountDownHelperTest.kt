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

@RunWith(RobolectricTestRunner::class)
class CountDownHelperTest {

    @Test
    fun countsDownOnTheButtonThenRestoresIt() {
        val button = Button(RuntimeEnvironment.getApplication())
        button.isEnabled = false
        CountDownHelper.createTimer(3, button).start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals("2s", button.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("发送验证码", button.text.toString())
        assertTrue(button.isEnabled)
        assertEquals(-1, CountDownHelper.getRemainingSeconds())
    }
}
