/*
 * Robolectric tests of MainActivity's "mine" tab and the pages it opens: password change,
 * feedback, parent organisation and instructions. Each test starts a TestBackend server first, and
 * most read the expected names from that server's tables instead of hard-coding them, so the
 * assertions follow the fixture data. mineTab can log a user in through LoginActivity before it
 * builds MainActivity and switches tabs. The toast and opens helpers then read what the app showed
 * or started. Because nextStartedActivity removes the intent it returns, each click is checked
 * against only the launch it caused.
 */
package com.selrerel.party.building.mine

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.MainActivity
import com.selrerel.party.building.login.LoginActivity
import com.selrerel.party.building.manager.isLogin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MineTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reads the text of the custom top_toast_msg view inside the latest toast. It gives null when
     * no toast has been shown or the toast has no such view, so a missing toast fails the equality
     * check instead of throwing.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.top_toast_msg)?.text?.toString()

    /**
     * Throws if id is not found under v, because the platform-typed result is dereferenced
     * directly.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Returns the same EditText so a call can be chained.
     */
    private fun EditText.type(s: String) = apply { setText(s) }

    /** Logs in through the login screen (which stores the user's values) and opens MainActivity's "mine" tab. */
    private fun mineTab(phone: String? = null): MainActivity {
        // Without a phone number the tab opens logged out. With one, the login goes through the
        // real screen so the user's values are stored the way the app stores them in use. The
        // password is always "123456", which the password-change test also treats as the current
        // password.
        if (phone != null) {
            val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup().get()
            login.findViewById<EditText>(R.id.login_user_name).type(phone)
            login.findViewById<EditText>(R.id.login_user_password).type("123456")
            login.findViewById<View>(R.id.login_user).performClick()
            // Login counts as finished once the login screen has started any next activity; which
            // activity it started is not checked here.
            TestBackend.waitUntil { shadowOf(login).nextStartedActivity != null }
        }
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        // The mine tab is opened by clicking the bottom_nav_payment view.
        main.findViewById<View>(R.id.bottom_nav_payment).performClick()
        // Runs the work posted to the main looper, so the tab's fields are filled before the
        // caller reads them.
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /**
     * Returns the class name of the activity the click started, or null if it started none.
     */
    private fun opens(main: MainActivity, id: Int) = main.findViewById<View>(id).performClick()
            .let { shadowOf(main).nextStartedActivity?.component?.className }

    @Test
    fun mineTabShowsTheUserOpensItsPagesAndLogsOut() {
        val server = TestBackend.server()
        val main = mineTab("13800000002")
        // The expected name and duty come from this user's record in the fixture, not from
        // literals.
        val user = server.table("users").map { it.asJsonObject }.first { it["phone"].asString == "13800000002" }
        // The organisation field for this user is expected to show the name of the org whose code
        // is 001001.
        val org = server.table("orgs").map { it.asJsonObject }.first { it["code"].asString == "001001" }
        assertEquals(user["realname"].asString, text(main.window.decorView, R.id.mine_name))
        assertEquals(user["duty"].asString, text(main.window.decorView, R.id.mine_duty))
        assertEquals(org["organiz_name"].asString, text(main.window.decorView, R.id.mine_organiz))
        assertEquals(ParentOrganizActivity::class.java.name, opens(main, R.id.mine_parent_organiz))
        assertEquals(ChangePassActivity::class.java.name, opens(main, R.id.mine_change_pass))
        assertEquals(OpinionsActivity::class.java.name, opens(main, R.id.mine_opinions))
        assertEquals(InstructionsActivity::class.java.name, opens(main, R.id.mine_instructions))
        // Logout is clicked last because it ends the session. After it, isLogin() must report
        // false.
        assertEquals(LoginActivity::class.java.name, opens(main, R.id.mine_logout))
        assertFalse(isLogin())
    }

    @Test
    fun loggedOutMineTabSendsLoginPagesToTheLoginScreen() {
        // The server runs even though nobody logs in, so the tab's own requests still get answers.
        TestBackend.server()
        val main = mineTab()
        // While logged out, the logout entry is hidden.
        assertEquals(View.GONE, main.findViewById<View>(R.id.mine_logout).visibility)
        // Change password needs a login: the click starts LoginActivity and shows the please-login
        // toast. Instructions opens without a login.
        assertEquals(LoginActivity::class.java.name, opens(main, R.id.mine_change_pass))
        assertEquals(app.getString(R.string.string_please_login), toast())
        assertEquals(InstructionsActivity::class.java.name, opens(main, R.id.mine_instructions))
    }

    @Test
    fun cacheEntryShowsTheSizeAndClearsIt() {
        TestBackend.server()
        // The file is written before the tab is built, so the size label counts it. 3 × 1024 ×
        // 1024 = 3145728 bytes is shown as "3.00M".
        val cached = File(app.cacheDir, "page.bin").apply { writeBytes(ByteArray(3 * 1024 * 1024)) }
        val main = mineTab()
        assertEquals("3.00M", text(main.window.decorView, R.id.mine_cache_size))
        // Clearing deletes the file and refreshes the label within the click itself; no wait is
        // needed before the asserts.
        main.findViewById<View>(R.id.mine_cache).performClick()
        assertFalse(cached.exists())
        assertEquals("0.00M", text(main.window.decorView, R.id.mine_cache_size))
    }

    @Test
    fun changePasswordThenLogInWithTheNewOne() {
        val server = TestBackend.server()
        // This test logs in through TestBackend.login instead of the login screen.
        TestBackend.login("13800000003")
        val page = Robolectric.buildActivity(ChangePassActivity::class.java, Intent(app, ChangePassActivity::class.java)).setup().get()
        val old = page.findViewById<EditText>(R.id.change_pass_old_pass)
        val new = page.findViewById<EditText>(R.id.change_pass_new_pass)
        val submit = page.findViewById<View>(R.id.change_pass_submit)
        // A new password with an empty old one is refused, and the toast is the old field's hint.
        // Comparing against the hint keeps the message out of the test.
        new.type("654321"); submit.performClick()
        assertEquals(old.hint.toString(), toast())
        old.type("654321"); submit.performClick()
        assertEquals("新密码和旧密码不能相同", toast())
        // Neither refused attempt (empty old password, then old equal to new) may reach the
        // update_password endpoint.
        assertNull(server.lastRequest("login_phone/update_password"))

        // "123456" is the fixture's current password. Success logs the user out, starts
        // LoginActivity and leaves "654321" in the user's stored record.
        old.type("123456"); submit.performClick()
        var next: Intent? = null
        TestBackend.waitUntil { next = shadowOf(page).nextStartedActivity; next != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        assertFalse(isLogin())
        assertEquals("654321", server.table("users").map { it.asJsonObject }.first { it["phone"].asString == "13800000003" }["password"].asString)

        // The login screen is built from the exact intent the password page started, so only the
        // new password is tried.
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        login.findViewById<EditText>(R.id.login_user_name).type("13800000003")
        login.findViewById<EditText>(R.id.login_user_password).type("654321")
        login.findViewById<View>(R.id.login_user).performClick()
        TestBackend.waitUntil { next = shadowOf(login).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(isLogin())
    }

    @Test
    fun feedbackTooShortIsRefusedAndLongEnoughIsKept() {
        val server = TestBackend.server()
        TestBackend.login("13800000004")
        val page = Robolectric.buildActivity(OpinionsActivity::class.java, Intent(app, OpinionsActivity::class.java)).setup().get()
        val content = page.findViewById<EditText>(R.id.opinions_content)
        // Nine characters padded with spaces are refused. Untrimmed, the string is 2 + 9 + 2 = 13
        // characters and would pass a 10-character minimum, so the check must count trimmed text.
        content.type("  九个字的意见反馈呀  ")
        page.findViewById<View>(R.id.opinions_submit).performClick()
        assertEquals("最少要10个字呦～", toast())
        assertNull(server.lastRequest("self_move/insertSuggest"))

        content.type("  十个字的意见反馈内容 ")
        page.findViewById<View>(R.id.opinions_submit).performClick()
        // The result appears as the title of the load_error view, so the test waits for that title
        // to fill before reading it.
        val result = page.findViewById<View>(R.id.load_error)
        TestBackend.waitUntil { text(result, R.id.load_error_title).isNotEmpty() }
        assertEquals("提交成功", text(result, R.id.load_error_title))
        // Ten characters between the spaces are accepted, and the server stores the trimmed text.
        assertEquals("十个字的意见反馈内容", server.table("suggestions").last().asJsonObject["suggest_info"].asString)
    }

    @Test
    fun parentOrganisationShowsTheNameTheServerReturns() {
        val server = TestBackend.server()
        TestBackend.login("13800000003")
        val page = Robolectric.buildActivity(ParentOrganizActivity::class.java, Intent(app, ParentOrganizActivity::class.java)).setup().get()
        // The page's name must equal the fixture org with code 001001 that the server holds.
        val name = page.findViewById<TextView>(R.id.parent_organization_name)
        TestBackend.waitUntil { name.text.isNotEmpty() }
        assertEquals(server.table("orgs").map { it.asJsonObject }.first { it["code"].asString == "001001" }["organiz_name"].asString,
                name.text.toString())
    }

    @Test
    fun instructionsShowOneFullWidthImageFromTheServer() {
        val server = TestBackend.server()
        // No login is set up; the instructions page loads without one.
        val page = Robolectric.buildActivity(InstructionsActivity::class.java, Intent(app, InstructionsActivity::class.java)).setup().get()
        val holder = page.findViewById<android.view.ViewGroup>(R.id.instructions_img)
        assertEquals(1, holder.childCount)
        // Follows first children down from the holder until it reaches a WebView. first() throws
        // if none is found.
        val web = generateSequence(holder.getChildAt(0)) { (it as? android.view.ViewGroup)?.getChildAt(0) }.first { it is WebView } as WebView
        // The HTML the page passed to loadDataWithBaseURL.
        val html = shadowOf(web).lastLoadDataWithBaseURL.data
        assertEquals(1, Regex("<img ").findAll(html).count())
        assertTrue(html.contains("width: 100%"))
        // The first src attribute must point at instructions.png on the test server.
        val src = Regex("src=\"([^\"]*)\"").find(html)!!.groupValues[1]
        assertEquals(server.url() + "instructions.png", src)
        // Fetches that URL over a real connection to check the server returns a PNG with status
        // 200.
        val image = java.net.URL(src).openConnection() as java.net.HttpURLConnection
        assertEquals(200, image.responseCode)
        assertEquals("image/png", image.contentType)
    }
}
