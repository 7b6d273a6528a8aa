/*
 * Tests MainActivity itself: the bottom tabs with and without a stored login, fragment restoration
 * after recreation, the toolbar's message and search icons, the two-step back exit, the
 * push-permission prompt, and a login on another device. Each test starts a fresh stub server.
 * main() runs the activity through Robolectric's full setup. tap clicks a bottom tab, idles the
 * main looper so the fragment switch runs, and reads back the single visible fragment and the
 * toolbar title.
 */
package com.selrerel.party.building.home

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.hyphenate.EMError
import com.hyphenate.chat.EMClient
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.fragment.HomeFragment
import com.selrerel.party.building.home.HomeTabs.shown
import com.selrerel.party.building.home.fragment.MineFragment
import com.selrerel.party.building.home.fragment.MovementNoticeFragment
import com.selrerel.party.building.home.fragment.RecommendFragment
import com.selrerel.party.building.home.fragment.WebFragment
import com.selrerel.party.building.home.fragment.WorkFragment
import com.selrerel.party.building.login.LoginActivity
import com.selrerel.party.building.manager.isLogin
import com.selrerel.party.building.massage.MassageActivity
import com.selrerel.party.building.massage.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainTest {

    /**
     * setup drives the activity through create, start and resume, so it is ready for clicks.
     */
    private fun main(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    /** Taps a bottom tab and returns the one fragment shown and the toolbar title. */
    private fun MainActivity.tap(id: Int): Pair<Class<*>, String> {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single fails if the switch leaves anything other than exactly one top-level fragment
        // visible.
        return supportFragmentManager.fragments.single { !it.isHidden }.javaClass to
                findViewById<TextView>(R.id.toolbar_title).text.toString()
    }

    private fun MainActivity.label(id: Int) = findViewById<RadioButton>(id).text.toString()

    @Test
    fun tabsLoggedOutAndLoggedIn() {
        TestBackend.server()
        // Logged out, the work button is labelled 首页 and opens HomeFragment, and the message icon
        // is hidden.
        val out = main().get()
        assertEquals("首页", out.label(R.id.bottom_nav_work))
        assertEquals("统计", out.label(R.id.bottom_nav_stats))
        assertEquals(View.GONE, out.findViewById<View>(R.id.toolbar_news).visibility)
        assertEquals(HomeFragment::class.java to "党建", out.tap(R.id.bottom_nav_work))
        assertEquals(WebFragment::class.java to "统计", out.tap(R.id.bottom_nav_stats))
        assertEquals(MineFragment::class.java to "我的", out.tap(R.id.bottom_nav_payment))

        // After login, the two buttons swap roles. Stats now opens HomeFragment and work opens
        // WorkFragment.
        TestBackend.login("13800000001")
        val main = main().get()
        assertEquals("首页", main.label(R.id.bottom_nav_stats))
        assertEquals("工作台", main.label(R.id.bottom_nav_work))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.toolbar_news).visibility)
        assertEquals(HomeFragment::class.java to "党建", main.tap(R.id.bottom_nav_stats))
        assertEquals(WorkFragment::class.java to "工作台", main.tap(R.id.bottom_nav_work))
        assertEquals(MineFragment::class.java to "我的", main.tap(R.id.bottom_nav_payment))
    }

    /** Turned (recreated), the screen shows the fragments it had, once each, down to the home page's lists. */
    @Test
    fun aTurnedScreenKeepsOneFragmentEach() {
        TestBackend.server()
        TestBackend.login("13800000001")
        val controller = main()
        val home = controller.get().supportFragmentManager.fragments.single { it is HomeFragment } as HomeFragment
        // Waits until the home page's nested MovementNoticeFragment exists, so there is a full
        // fragment tree to restore.
        TestBackend.waitUntil { home.shown()?.childFragmentManager?.fragments?.any { it is MovementNoticeFragment } == true }
        // recreate goes through saved state, so the restored HomeFragment has to be looked up
        // again.
        val again = controller.recreate().get().supportFragmentManager.fragments.single { it is HomeFragment } as HomeFragment
        TestBackend.waitUntil { again.view!!.findViewById<TabLayout>(R.id.home_menu).tabCount > 0 && again.shown()?.view != null }
        val recommend = again.childFragmentManager.fragments.single { it is RecommendFragment }
        // Exactly one is expected. A second copy would mean both restoration and the new menu
        // answer added it.
        assertEquals(1, recommend.childFragmentManager.fragments.count { it is MovementNoticeFragment })
    }

    @Test
    fun toolbarIconsBackTwiceAndPrompts() {
        val server = TestBackend.server()
        TestBackend.login("13800000001")
        val main = main().get()
        // The startup version check is sent with version "1.0". Waiting for it means the startup
        // requests have run before the clicks.
        TestBackend.waitUntil { server.lastRequest("home_move/getVersionUpdate")?.get("version") == "1.0" }
        main.findViewById<View>(R.id.toolbar_news).performClick()
        assertEquals(MassageActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<View>(R.id.toolbar_search).performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // The first back press only shows the toast. The second, right after it, finishes the
        // activity.
        main.onBackPressed()
        assertFalse(main.isFinishing)
        assertEquals("再点一次退出党建", ShadowToast.getLatestToast().view.findViewById<TextView>(R.id.top_toast_msg).text)
        main.onBackPressed()
        assertTrue(main.isFinishing)

        val app = RuntimeEnvironment.getApplication()
        // With notifications disabled, a newly started MainActivity shows the prompt. single
        // requires exactly one shown dialog that has the message view.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        main().get()
        val prompt = ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(R.id.dialog_single_msg) }.single()
        assertEquals(" 为保证您及时收到消息,请打开APP推送开关", prompt.text.toString())
    }

    @Test
    fun anotherDeviceLoginShowsTheDialogAndLeadsToLogin() {
        TestBackend.server()
        TestBackend.login("13800000001")
        val controller = main()
        // The IM client reports a login on another device. The app then starts MainActivity
        // through the application, which is read below.
        EMClient.getInstance().disconnect(EMError.USER_LOGIN_ANOTHER_DEVICE)
        val kicked = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, kicked.component!!.className)
        // The Intent is delivered to the running activity as a new Intent, which brings up the
        // dialog.
        controller.newIntent(kicked)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("您的账号已在其他设备登录", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The stored login is already cleared while the dialog is showing.
        assertFalse(isLogin())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling runs what the button's handler posted. After that, LoginActivity has been started
        // and MainActivity is finishing.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        assertTrue(controller.get().isFinishing)
    }
}
