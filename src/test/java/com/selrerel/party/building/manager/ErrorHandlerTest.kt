/*
 * Tests of error handling shared across screens: LoadErrorView's title for each error code and its
 * retry tap, and what a rejected token does to the login state. The second test logs in,
 * overwrites the token with an expired one and stores a first-start flag of false in a separate
 * file, then opens a page that calls the server. It expects LoginActivity to start, the login to
 * be gone and the flag to be kept.
 */
package com.selrerel.party.building.manager

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.TextView
import com.selrerel.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.login.LoginActivity
import com.selrerel.party.building.mine.ParentOrganizActivity
import org.robolectric.Robolectric
import com.selrerel.widget.LoadErrorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ErrorHandlerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun errorViewShowsTheStateOfEachCodeAndRetries() {
        // The layout and load_error ids come from the app's R, while the title id below comes from
        // the imported library R.
        val page = LayoutInflater.from(app).inflate(com.selrerel.party.building.R.layout.fragment_example, null)
        val view = page.findViewById<LoadErrorView>(com.selrerel.party.building.R.id.load_error)
        var retries = 0
        // Code 1 shows the passed text as the title, and the child at index 0 takes the retry tap.
        view.showError(1, "暂无数据") { retries++ }
        assertEquals("暂无数据", view.findViewById<TextView>(R.id.load_error_title).text.toString())
        view.getChildAt(0).performClick()
        // Code 404 with empty text shows the generic request-error title instead.
        view.showError(404, "") { retries++ }
        assertEquals("请求出错", view.findViewById<TextView>(R.id.load_error_title).text.toString())
        view.getChildAt(0).performClick()
        // Both taps reached a retry callback, so the count is 2.
        assertEquals(2, retries)
    }

    @Test
    fun tokenErrorLogsOutButKeepsTheGuideFlag() {
        TestBackend.server()
        TestBackend.login("13800000001")
        app.getSharedPreferences(Preference.preferenceName, Context.MODE_PRIVATE).edit()
            .putString(Preference.USER_TOKEN, "expired").commit()
        app.getSharedPreferences("system_setting", Context.MODE_PRIVATE).edit()
            .putBoolean(Preference.isFirstStartAppKey(), false).commit()
        val page = Robolectric.buildActivity(ParentOrganizActivity::class.java).setup().get()
        var next: Intent? = null
        TestBackend.waitUntil { next = shadowOf(page).nextStartedActivity; next != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        // isLogin, from this package, must report logged out once the token error has been
        // handled.
        assertTrue(!isLogin())
        assertEquals(false, app.getSharedPreferences("system_setting", Context.MODE_PRIVATE)
            .getBoolean(Preference.isFirstStartAppKey(), true))
    }
}
