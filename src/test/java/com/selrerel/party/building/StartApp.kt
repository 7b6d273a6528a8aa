/*
 * Resolves the launcher activity from the package manager, then loops. Each pass builds and sets
 * up a screen, runs the main looper and real time, and takes the activity that screen started as
 * the next screen. The last screen, the one that started nothing, is walked for its visible texts.
 */
package com.selrerel.party.building

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selrerel.party.building.manager.Preference
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * README's start command: runs the app in its host (Robolectric) with the replacement server in
 * this process, launched as Android launches it, and prints the screen it shows and its texts.
 *
 *     mvn -B -q test -Dtest=StartApp [-Dphone=13800000001]
 *
 * With a phone, that user's login is stored and the guide marked as seen first. Not a test: the
 * normal test run skips it (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        TestBackend.server()
        val phone = System.getProperty("phone").orEmpty()
        // A value beginning with ${ is skipped as well as a blank one, so an unfilled property
        // reference does not trigger a login.
        if (phone.isNotBlank() && !phone.startsWith("\${")) {
            TestBackend.login(phone)
            app.getSharedPreferences("system_setting", Context.MODE_PRIVATE).edit()
                .putBoolean(Preference.isFirstStartAppKey(), false).commit()
        }

        var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // Throws if no launcher activity resolves; the class name is then set so the loop can read
        // the intent's component.
        val launcher = app.packageManager.resolveActivity(intent!!, 0)!!.activityInfo
        intent.setClassName(launcher.packageName, launcher.name)
        var screen: Activity? = null
        // Each screen gets 5 s (its timers and HTTP answers run on other threads meanwhile); a screen
        // it opens is started in turn.
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            screen = Robolectric.buildActivity(type, intent).setup().get()
            // Each round advances the looper clock 100 ms and sleeps 100 ms of real time, so
            // delayed posts and background replies both make progress.
            repeat(50) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(100)
            }
            intent = shadowOf(screen).nextStartedActivity
        }

        // screen is always set here, because the loop runs at least once on the non-null launcher
        // intent.
        println("Screen: ${screen!!.javaClass.simpleName}")
        texts(screen.window.decorView).forEach { println("  $it") }
    }

    /**
     * Depth-first: a view that is not shown drops out with its whole subtree, and TextViews,
     * buttons and edit texts included, give their trimmed non-empty text.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString().trim()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
