/*
 * Robolectric tests of LoginActivity against the backend that TestBackend.server() returns. Each
 * test opens the screen, fills the phone and password fields and taps login through the type
 * extension, then polls with TestBackend.waitUntil for the answer, which arrives asynchronously.
 * Results are read from the shadow's queue of started activities, from the latest toast's
 * top_toast_msg text, from the requests and tables the server records, and from Preference
 * delegates on the same preference file the app writes.
 */
package com.selrerel.party.building.login

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.hyphenate.chat.EMClient
import com.selrerel.RxBus
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.bean.RxNotice
import com.selrerel.party.building.home.MainActivity
import com.selrerel.party.building.manager.Preference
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

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * The delegates read the saved login values, and their defaults ("" and 0) are what a test
     * sees when nothing was stored, as the wrong-password case checks for the token.
     */
    private val token by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")
    private val powerid by Preference(Preference.preferenceName, Preference.powerid, 0)
    private val organizCode by Preference(Preference.preferenceName, Preference.organiz_code, "")
    private val organizName by Preference(Preference.preferenceName, Preference.organiz_name, "")

    /**
     * setClass points the given intent at LoginActivity and keeps its extras, so callers can pass
     * an intent carrying only extras; setup() takes the activity through create, start and resume
     * so its views exist.
     */
    private fun open(intent: Intent = Intent()) = Robolectric.buildActivity(LoginActivity::class.java,
            intent.setClass(RuntimeEnvironment.getApplication(), LoginActivity::class.java)).setup().get()

    private fun LoginActivity.type(phone: String, password: String) {
        findViewById<EditText>(R.id.login_user_name).setText(phone)
        findViewById<EditText>(R.id.login_user_password).setText(password)
        findViewById<View>(R.id.login_user).performClick()
    }

    /**
     * The safe calls give null when no toast was shown or the toast lacks top_toast_msg, so an
     * assertion fails instead of the helper throwing.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.top_toast_msg)?.text?.toString()

    @Test
    fun loginStoresTheUserAndOpensMain() {
        val server = TestBackend.server()
        val login = open()
        login.type("13800000003", "123456")
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so the loop keeps the first non-null
        // one in next for the checks below.
        TestBackend.waitUntil { next = shadowOf(login).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(login.isFinishing)
        // The password sent to login_phone must equal this fixed string and not the typed 123456,
        // so the activity converts the password before sending it.
        assertEquals("e14fcd72fc01736928c70c08a0328de5", server.lastRequest("login_phone")!!["password"])
        // The user's row is found by phone so that the saved token, organisation code and chat
        // user name are compared with the server's own values.
        val user = server.table("users").map { it.asJsonObject }.first { it["phone"].asString == "13800000003" }
        assertEquals(user["token"].asString, token)
        assertEquals(3, powerid)
        assertEquals(user["organiz_code"].asString, organizCode)
        assertTrue(organizName.isNotEmpty())
        assertEquals(user["huanxin_user_name"].asString, EMClient.getInstance().currentUser)
    }

    @Test
    fun emptyFieldsGiveTheirHintAndAWrongPasswordTheServerMessage() {
        val server = TestBackend.server()
        val login = open()
        // The checks run in order: an empty phone is reported first, then a password of one space
        // counts as empty, and neither case reaches the server, as the assertNull below shows.
        login.type("", "123456")
        assertEquals("请输入手机号", toast())
        login.type("13800000003", " ")
        assertEquals("请输入密码", toast())
        assertNull(server.lastRequest("login_phone"))

        login.type("13800000003", "654321")
        // The wrong-password text comes from the server's answer; afterwards the token is still
        // the empty default and no screen was started.
        TestBackend.waitUntil { toast() == "账号或密码错误" }
        assertEquals("", token)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun aTagReturnsToTheCallerAndBackOpensMainUnlessToldNot() {
        TestBackend.server()
        var notice: String? = null
        // Records the msg of any RxNotice posted on the bus, so the test can see the tag echoed
        // back after login.
        RxBus.getInstance().observe(RxNotice::class.java).subscribe { notice = it.msg }
        // With a tag extra a successful login finishes the screen and posts the tag as a notice
        // instead of opening MainActivity.
        val login = open(Intent().putExtra("tag", "refresh"))
        login.type("13800000001", "123456")
        TestBackend.waitUntil { login.isFinishing }
        assertEquals("refresh", notice)
        assertNull(shadowOf(login).nextStartedActivity)

        val back = open()
        // Back with no is_out extra opens MainActivity, while the screen opened with is_out false
        // opens nothing.
        back.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(back).nextStartedActivity.component!!.className)
        val stay = open(Intent().putExtra("is_out", false))
        stay.onBackPressed()
        assertNull(shadowOf(stay).nextStartedActivity)
        // The token stored by the tagged login above is still present, because pressing back on
        // the later screens does not clear it.
        assertFalse(token.isEmpty())
    }
}
