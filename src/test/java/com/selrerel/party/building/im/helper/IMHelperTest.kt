/*
 * A Robolectric test follows the kick-out caused by a password change in the IM client. It logs in
 * to the app and to EMClient, and then reports a disconnect with the password-change error code.
 * It expects the app to start MainActivity with a flag extra, and MainActivity to log out of IM
 * and go to LoginActivity.
 */
package com.selrerel.party.building.im.helper

import com.hyphenate.EMError
import com.hyphenate.chat.EMClient
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.MainActivity
import com.selrerel.party.building.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IMHelperTest {

    /** The password was changed elsewhere: MainActivity gets the extra, logs out of IM and goes straight to login. */
    @Test
    fun kickedByPasswordGoesToLogin() {
        TestBackend.server()
        TestBackend.login("13800000001")
        // The IM session must exist first, or there would be no connection for the disconnect to
        // end.
        EMClient.getInstance().login("user13800000001", "im123456", null)
        EMClient.getInstance().disconnect(EMError.USER_KICKED_BY_CHANGE_PASSWORD)
        // The start is recorded on the application, so the listener starts MainActivity from the
        // application context.
        val sent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, sent.component!!.className)
        assertTrue(sent.getBooleanExtra("kicked_by_change_password", false))

        // Building MainActivity from that same Intent is what makes it act on the flag.
        val main = Robolectric.buildActivity(MainActivity::class.java, sent).setup().get()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(EMClient.getInstance().isLoggedInBefore)
    }
}
