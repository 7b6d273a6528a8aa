/*
 * Robolectric tests of the launch path. The launcher activity waits more than 2.5 s and then opens
 * GuideActivity on the first start or MainActivity on later ones, and both the guide's last-page
 * start button and its skip button lead to MainActivity. launch takes the launcher class from the
 * package manager's launch intent instead of naming it, then returns the splash and the intent it
 * started. The first test calls launch twice, so the second run sees whatever setting up the guide
 * stored.
 */
package com.selrerel.party.building.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /** Starts the launcher activity from the MAIN/LAUNCHER intent; returns it and the screen it opens. */
    private fun launch(): Pair<Activity, Intent> {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val splash = Robolectric.buildActivity(cls, intent).setup().get()
        val start = System.currentTimeMillis()
        var next: Intent? = null
        TestBackend.waitUntil { next = shadowOf(splash).nextStartedActivity; next != null }
        // The delay is measured in real time from setup, so a splash that starts its next screen
        // before 2.5 s fails here.
        assertTrue(System.currentTimeMillis() - start > 2500)
        assertTrue(splash.isFinishing)
        return splash to next!!
    }

    @Test
    fun firstStartShowsGuideLaterStartShowsMain() {
        val (first, guide) = launch()
        assertTrue(first is SplashActivity)
        assertEquals(GuideActivity::class.java.name, guide.component!!.className)
        // Setting up the guide is all the second launch needs in order to open MainActivity; the
        // test never taps through the guide.
        Robolectric.buildActivity(GuideActivity::class.java, guide).setup()

        assertEquals(MainActivity::class.java.name, launch().second.component!!.className)
    }

    /** Back on the splash before its 3 s are up: nothing opens afterwards. */
    @Test
    fun splashLeftEarlyOpensNothing() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        splash.get().onBackPressed()
        // The activity is destroyed after back, so a delayed start still pending from onCreate
        // must not fire afterwards.
        splash.pause().stop().destroy()
        val end = System.currentTimeMillis() + 3500
        // Waits in real time until 3.5 s have passed, beyond the splash's 3 s, before checking
        // that nothing started.
        TestBackend.waitUntil { System.currentTimeMillis() > end }
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }

    @Test
    fun guideHasThreePagesAndSkipAndStartOpenMain() {
        val guide = Robolectric.buildActivity(GuideActivity::class.java, Intent()).setup().get()
        val pager = (guide.findViewById<ViewGroup>(R.id.guide_container)).getChildAt(0) as ViewPager
        assertEquals(3, pager.adapter!!.count)
        // A lambda so the start buttons are read again from the pager's current children after the
        // page changes.
        val start = { (0 until pager.childCount).map { pager.getChildAt(it).findViewById<View>(R.id.item_guide_start) } }
        assertTrue(start().none { it.visibility == View.VISIBLE })
        pager.currentItem = 2
        // Idling the main looper lets the page change settle; exactly one start button, the last
        // page's, must then be visible.
        shadowOf(Looper.getMainLooper()).idle()
        start().single { it.visibility == View.VISIBLE }.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        assertTrue(guide.isFinishing)

        val again = Robolectric.buildActivity(GuideActivity::class.java, Intent()).setup().get()
        again.findViewById<View>(R.id.guide_skip).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }
}
