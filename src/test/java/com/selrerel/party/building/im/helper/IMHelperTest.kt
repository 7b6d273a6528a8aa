package com.selrerel.party.building.im.helper

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.widget.TextView
import android.os.Looper
import com.hyphenate.EMError
import com.hyphenate.chat.EMClient
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.MainActivity
import com.selrerel.party.building.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class IMHelperTest {

    @Before
    fun setUp() {
        TestBackend.server()
        TestBackend.login("13800000001")
        EMClient.getInstance().login("user13800000001", "im123456", null)
    }

    /** Another device logs in: MainActivity gets "conflict", logs out of IM and shows why; OK goes to login. */
    @Test
    fun conflictReachesMain() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        EMClient.getInstance().disconnect(EMError.USER_LOGIN_ANOTHER_DEVICE)
        val sent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, sent.component!!.className)
        assertTrue(sent.getBooleanExtra("conflict", false))

        controller.newIntent(sent)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(controller.get().getString(R.string.connect_conflict),
                dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(EMClient.getInstance().isLoggedInBefore)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
    }

    /** A password change elsewhere: the new MainActivity logs out of IM and goes straight to login. */
    @Test
    fun kickedByPasswordGoesToLogin() {
        EMClient.getInstance().disconnect(EMError.USER_KICKED_BY_CHANGE_PASSWORD)
        val sent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertTrue(sent.getBooleanExtra("kicked_by_change_password", false))
        val main = Robolectric.buildActivity(MainActivity::class.java, sent).setup().get()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(EMClient.getInstance().isLoggedInBefore)
    }
}
