/*
 * Tests the home tab inside MainActivity after login. Each menu tab from the stub server either
 * shows a child fragment or starts an activity, down through the study and meeting tabs, and an
 * empty menu answer shows the server's message in a toast. The local helpers opens and starts
 * click a tab by name through HomeTabs.clickTab. opens checks the type of the fragment then shown.
 * starts takes the next started Intent and checks its target and, when given, its menu_id extra.
 */
package com.selrerel.party.building.home

import android.support.v4.app.Fragment
import android.widget.TextView
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.HomeTabs.clickTab
import com.selrerel.party.building.home.HomeTabs.shown
import com.selrerel.party.building.home.HomeTabs.startHome
import com.selrerel.party.building.home.HomeTabs.tabNames
import com.selrerel.party.building.home.detail.BusinessKnowledgeDetailActivity
import com.selrerel.party.building.home.detail.WorkerDetailActivity
import com.selrerel.party.building.home.fragment.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.reflect.KClass

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Test
    fun everyMenuTabOpensTheScreenItsMenuIdSelects() {
        val server = TestBackend.server()
        TestBackend.login("13800000001")
        val (main, home) = startHome()
        // HomeFragment asks for the top-level menus with menu_id "0".
        assertEquals("0", server.lastRequest("home_move/menus")!!["menu_id"])
        // The first top menu (视频直播) has operate 0: no tab, and the first tab's fragment is shown.
        assertEquals(listOf("推荐", "党建要闻", "政策法规", "党建风采", "专题学习", "会议活动", "组织建设"), home.tabNames())
        assertTrue(home.shown() is RecommendFragment)

        fun Fragment.opens(name: String, type: KClass<*>): Fragment {
            val shown = clickTab(name)!!
            // The message names the tab and what was shown, so a failure says which tab went
            // wrong.
            assertTrue("$name: $shown", type.isInstance(shown))
            return shown
        }
        fun Fragment.starts(name: String, type: KClass<*>, menuId: Int? = null) {
            clickTab(name)
            // nextStartedActivity removes the Intent from the queue, so each starts call checks
            // only the Intent its own click started.
            val started = shadowOf(main).nextStartedActivity
            assertEquals(name, type.java.name, started.component!!.className)
            // getIntExtra falls back to 0, so a missing extra fails against any expected id other
            // than 0.
            menuId?.let { assertEquals(it, started.getIntExtra("menu_id", 0)) }
        }
        home.opens("党建要闻", BulletinFragment::class)
        home.opens("政策法规", PolicyClassifyFragment::class)
        home.opens("党建风采", PartyStyleFragment::class)

        val topic = home.opens("专题学习", SpecialTopicFragment::class)
        assertEquals(listOf("党员教育", "知识问答", "业务知识", "学习文库", "教育视频", "学习动态"), topic.tabNames())
        // A tab with its own tab bar shows its first inner tab at once.
        assertTrue(topic.shown() is EducationFragment)
        val knowledge = topic.opens("知识问答", KnowledgeFragment::class)
        assertTrue(knowledge.shown() is HotNewFragment)
        // Inside 知识问答, 党费公示 starts SynthesisActivity instead of showing a fragment.
        knowledge.starts("党费公示", SynthesisActivity::class)
        val business = topic.opens("业务知识", BusinessKnowledgeFragment::class)
        assertTrue(business.shown() is BusinessHotNewFragment)
        business.starts("社团工会", BusinessKnowledgeDetailActivity::class, 102)
        topic.starts("学习文库", LibraryActivity::class, 20)
        topic.starts("教育视频", EducationActivity::class)
        topic.opens("学习动态", ArticleListFragment::class)

        val meeting = home.opens("会议活动", MeetingFragment::class)
        assertTrue(meeting.shown() is ExampleFragment)
        meeting.opens("综合党建", SynthesisFragment::class)
        meeting.opens("群团工会", WorkerFragment::class)
        meeting.starts("工会概况", WorkerDetailActivity::class, 84)
        meeting.opens("联合党委", CommitteeFragment::class)

        val building = home.opens("组织建设", TabFragment::class)
        assertEquals(listOf("组织架构", "党费管理"), building.tabNames())
        // The cast fails unless the first tab of 组织建设 is DevelopingFragment. That fragment shows
        // the string developing in its load-error title.
        val developing = building.shown() as DevelopingFragment
        assertEquals(main.getString(R.string.developing),
                developing.view!!.findViewById<TextView>(R.id.load_error_title).text)
        // Going back to 推荐 checks that the first tab's fragment is shown again after all the
        // switching.
        home.opens("推荐", RecommendFragment::class)
    }

    @Test
    fun withoutMenusTheHomePageToastsTheServersMessage() {
        val server = TestBackend.server()
        // Changes parent_id in the menus table to "-1", which leaves the home page with no menus.
        server.set("menus", "parent_id", "-1")
        TestBackend.login("13800000001")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The toast uses a custom view, so its text is read from top_toast_msg. The wait is needed
        // because the answer arrives asynchronously.
        TestBackend.waitUntil {
            ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.top_toast_msg)?.text == "暂无菜单"
        }
        assertEquals("0", server.lastRequest("home_move/menus")!!["menu_id"])
    }
}
