/*
 * A Robolectric test checks that each entry on MainActivity's work tab either opens its screen or
 * shows the app's top toast refusing access, depending on the logged-in user. The tap helper logs
 * in, builds a fresh MainActivity, switches to the work tab and clicks one entry. It returns
 * either the class name of the activity that was started or the text of the toast.
 */
package com.selrerel.party.building.home

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.work.BusinessManagerActivity
import com.selrerel.party.building.work.PaymentActivity
import com.selrerel.party.building.work.VerifyManagerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WorkTest {

    /** Opens the work tab of the user [phone] and taps [entry]; returns the screen it opened, or the toast. */
    private fun tap(phone: String, entry: Int): String? {
        // Each call logs in again and builds a new MainActivity, so the entry reads the
        // permissions of this user only.
        TestBackend.login(phone)
        // The toast is reset first so that a toast left from an earlier call is not mistaken for
        // this one.
        ShadowToast.reset()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TextView>(R.id.bottom_nav_work).performClick()
        // Idling the main looper lets the work tab's pending work run, so the entry views exist
        // before they are clicked.
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<TextView>(entry).performClick()
        val next: Intent? = shadowOf(main).nextStartedActivity
        // A started activity wins over a toast, and the result is null when neither happened.
        return next?.component?.className ?: ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.top_toast_msg)?.text?.toString()
    }

    @Test
    fun entriesOpenTheirScreensOrRefuseByPower() {
        // One server serves every tap call, and each call only switches the logged-in user.
        TestBackend.server()
        // read-only (powerid 9): chat only
        assertEquals("没有权限～", tap("13800000004", R.id.work_info_post))
        assertEquals(BusinessManagerActivity::class.java.name, tap("13800000004", R.id.work_chat))
        // branch (9-digit organisation code): all but verify
        assertEquals("没有权限～", tap("13800000003", R.id.work_verify))
        assertEquals(PaymentActivity::class.java.name, tap("13800000003", R.id.work_payment))
        // verify-only (powerid 10)
        assertEquals("没有权限～", tap("13800000005", R.id.work_stats))
        assertEquals(VerifyManagerActivity::class.java.name, tap("13800000005", R.id.work_verify))
    }
}
