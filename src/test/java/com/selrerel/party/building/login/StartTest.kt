package com.selrerel.party.building.login

import android.os.Looper
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun laterStartWithLoginReachesMain() {
        TestBackend.server()
        TestBackend.login("13800000001")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: android.content.Intent? = null
        TestBackend.waitUntil { next = shadowOf(splash).nextStartedActivity; next != null }
        println("NEXT " + next)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        TestBackend.waitUntil { main.supportFragmentManager.fragments.isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        println("FRAGS " + main.supportFragmentManager.fragments)
    }
}
