/*
 * A Robolectric test walks through the forgotten-password flow from the login screen to a
 * successful login with the new password. A phone number that is too short is refused locally,
 * without any request to the server. A valid number gets a code from the server and disables the
 * send button during a countdown that ends after about a minute. Submitting the code with a new
 * password closes the screen with a toast, and a fresh LoginActivity then accepts that password
 * and starts MainActivity.
 */
package com.selrerel.party.building.login

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.MainActivity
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ForgetPassTest {
    /**
     * The latest top-toast text, or null when no toast has been shown yet.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.top_toast_msg)?.text?.toString()

    private fun login() = Robolectric.buildActivity(LoginActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java)).setup().get()

    @Test
    fun resetWithTheSentCodeThenLogInWithTheNewPassword() {
        val server = TestBackend.server()
        val login = login()
        login.findViewById<TextView>(R.id.login_forget_pass).performClick()
        val forget = Robolectric.buildActivity(ForgetPassActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        val name = forget.findViewById<EditText>(R.id.forget_pass_name)
        val send = forget.findViewById<TextView>(R.id.forget_pass_send_verify)

        // Ten digits fail the phone check, so only the toast appears and the server records no
        // code request.
        name.setText("1380000000")
        send.performClick()
        assertEquals("请输入正确的手机号", toast())
        assertNull(server.lastRequest("login_phone/getPhoneCode"))

        name.setText("13800000002")
        send.performClick()
        // The test waits until the server has issued a code and the button shows a countdown
        // ending in "s".
        TestBackend.waitUntil { server.phoneCode("13800000002") != null && send.text.endsWith("s") }
        assertFalse(send.isEnabled)
        // Advancing the main looper by 61 seconds runs the countdown to its end and enables the
        // button again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(send.isEnabled)
        assertEquals("发送验证码", send.text.toString())

        // The code typed in is the one the server recorded for this phone.
        forget.findViewById<EditText>(R.id.forget_pass_verify).setText(server.phoneCode("13800000002"))
        forget.findViewById<EditText>(R.id.forget_pass_password).setText("654321")
        forget.findViewById<TextView>(R.id.forget_pass_submit).performClick()
        // The submit answers asynchronously and finishes the screen once the reset succeeds.
        TestBackend.waitUntil { forget.isFinishing }
        assertEquals("密码重置成功，请重新登录", toast())

        val again = login()
        again.findViewById<EditText>(R.id.login_user_name).setText("13800000002")
        again.findViewById<EditText>(R.id.login_user_password).setText("654321")
        again.findViewById<TextView>(R.id.login_user).performClick()
        var next: Intent? = null
        // The login answer is asynchronous, so the started activity is polled until one appears.
        TestBackend.waitUntil { next = shadowOf(again).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
    }
}
