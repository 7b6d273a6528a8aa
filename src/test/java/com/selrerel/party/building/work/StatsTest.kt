/*
 * Robolectric tests of the statistics screens: the two fill-in forms on the first tab, the member
 * roster behind the member form, and the web-backed report tabs. openForm opens StatsActivity,
 * checks its three tabs and taps a row of the first tab's list. type fills EditTexts by id, menu
 * returns the toolbar action, and pick drives the popup selectors. Each test starts the server
 * before logging in. It then checks both what the screens show and what the server recorded,
 * through lastRequest and its tables. Which accounts already have a filled form depends on the
 * server's data, chosen by the phone used to log in.
 */
package com.selrerel.party.building.work

import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.HomeScreens
import com.selrerel.party.building.home.WebActivity
import com.selrerel.party.building.work.fragment.DataChartFragment
import com.selrerel.party.building.work.fragment.DataRetrievalFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class StatsTest {

    /**
     * Sets the text of each EditText named by a pair of view id and text, in the order given.
     */
    private fun type(page: android.app.Activity, vararg pairs: Pair<Int, String>) =
            pairs.forEach { (id, text) -> page.findViewById<EditText>(id).setText(text) }

    /**
     * The toolbar text action, which serves as either the edit or the save button depending on the
     * form's state.
     */
    private fun menu(page: android.app.Activity) = page.findViewById<TextView>(R.id.toolbar_menu_char)

    /** Taps a selector until its drop-down shows (a tap may first only load the list), then picks row [index]. */
    private fun pick(page: android.app.Activity, id: Int, index: Int): String {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // a tap shows the drop-down once its list has loaded; a second tap is there for a list that never showed
        val firstTap = System.currentTimeMillis()
        page.findViewById<View>(id).performClick()
        // Waits for the popup after the first tap for about 1.5 seconds at most. The time check
        // ends the wait when nothing showed, so that a second tap can be tried.
        TestBackend.waitUntil { app.latestPopupWindow?.isShowing == true || System.currentTimeMillis() - firstTap > 1500 }
        // Taps again only when no popup is showing, so an open popup is never tapped a second
        // time.
        if (app.latestPopupWindow?.isShowing != true) page.findViewById<View>(id).performClick()
        TestBackend.waitUntil { app.latestPopupWindow?.isShowing == true }
        // The row is taken from the popup's RecyclerView. The selector's own text is returned, so
        // callers can check the name that was picked.
        WorkKit.row(app.latestPopupWindow.contentView.findViewById(R.id.list_recycler), index).performClick()
        return page.findViewById<TextView>(id).text.toString()
    }

    /** 统计报表 → 信息填报, row [row] of the report menu. */
    private fun openForm(row: Int): android.app.Activity {
        val stats = WorkKit.open(StatsActivity::class.java)
        assertEquals(listOf("信息填报", "数据核查", "数据检索"), WorkKit.tabs(stats))
        WorkKit.row(WorkKit.list(WorkKit.listed(stats, DataChartFragment::class.java)), row).performClick()
        // Row 0 leads to the member form; any other row is expected to lead to the organisation
        // form.
        val cls = if (row == 0) PartyMemberInfoActivity::class.java else OrganizeInfoActivity::class.java
        return WorkKit.next(stats, cls)
    }

    @Test
    fun organizeFormFilledSavedAndReadBack() {
        val server = TestBackend.server()
        TestBackend.login("13800000009") // a branch with no form yet: the form opens empty, in edit mode
        val form = openForm(1)
        // The save label appears only once the form has loaded and switched to edit mode.
        TestBackend.waitUntil { menu(form).text == "保存" }
        menu(form).performClick()
        // Saving the empty form stops at the first required field, the organisation name, with a
        // toast.
        assertEquals("请输入社会组织名称", WorkKit.toast())

        type(form, R.id.organize_info_name to "新兴科技促进会", R.id.organize_info_code to "52330100MJ0000009X",
                R.id.organize_info_num to "20", R.id.organize_info_party_num to "4", R.id.organize_info_woman_num to "9",
                R.id.organize_info_28_num to "5", R.id.organize_info_35_num to "2", R.id.organize_info_democratic_num to "0",
                R.id.organize_info_minority_num to "1", R.id.organize_info_instructor to "陈立",
                R.id.organize_info_instructor_phone to "13800000005", R.id.organize_info_instructor_email to "chenli@example.com",
                R.id.organize_info_up_name to "第一综合党委", R.id.organize_info_party_name to "新兴企业联合党支部",
                R.id.organize_info_party_secretary to "吴芳", R.id.organize_info_party_contact_name to "赵敏",
                R.id.organize_info_party_contact_phone to "13800000004")
        // Index 1 is picked in each selector, and the assertions pin the names those rows carry.
        assertEquals("民办非企业单位", pick(form, R.id.organize_info_classify, 1))
        assertEquals("联合党组织", pick(form, R.id.organize_info_party_classify, 1))
        form.findViewById<CheckBox>(R.id.organize_info_union).performClick()
        form.findViewById<CheckBox>(R.id.organize_info_match).performClick()
        menu(form).performClick()
        TestBackend.waitUntil { form.isFinishing }
        val sent = server.lastRequest("data_count_move/insert_social_organiz")
        // The form sends the picked type as an id rather than a name, so row 1 of the classify
        // list goes out as "2".
        assertEquals("2", sent["social_organiz_type"])
        // Ticked check boxes go out as ids, each followed by a comma.
        assertEquals("0,2,", sent["isbuild_organiz"])

        // Reopening the form reads the saved record back from the server.
        val again = openForm(1)
        // the stored type ids come back as the names picked
        TestBackend.waitUntil { again.findViewById<TextView>(R.id.organize_info_classify).text == "民办非企业单位" &&
                again.findViewById<TextView>(R.id.organize_info_party_classify).text == "联合党组织" }
        assertEquals("新兴科技促进会", again.findViewById<EditText>(R.id.organize_info_name).text.toString())
        assertTrue(again.findViewById<CheckBox>(R.id.organize_info_match).isChecked)
        assertFalse(again.findViewById<CheckBox>(R.id.organize_info_womans).isChecked)
        // A stored form opens locked, with the action offering edit.
        assertEquals("编辑", menu(again).text.toString())
    }

    /** A filled form opens locked; "编辑" unlocks it, and "保存" checks the fields first. */
    @Test
    fun filledFormLockedUntilEditAndChecked() {
        val server = TestBackend.server()
        TestBackend.login("13800000007")
        val form = openForm(1)
        val name = form.findViewById<EditText>(R.id.organize_info_name)
        TestBackend.waitUntil { name.text.toString() == "阳光社工服务中心" &&
                form.findViewById<TextView>(R.id.organize_info_classify).text == "民办非企业单位" &&
                form.findViewById<TextView>(R.id.organize_info_party_classify).text == "联合党组织" }
        // While locked, text fields cannot take focus and check boxes ignore taps.
        assertFalse(name.isFocusable)
        assertFalse(form.findViewById<CheckBox>(R.id.organize_info_union).isClickable)
        // On a locked form, the first tap unlocks it instead of saving.
        menu(form).performClick()
        assertTrue(name.isFocusable)
        assertEquals("保存", menu(form).text.toString())
        // An instructor name in Latin letters fails the name check.
        type(form, R.id.organize_info_instructor to "Liu")
        menu(form).performClick()
        assertEquals("请输入正确的党建指导员", WorkKit.toast())
        // With a valid name, the email is the next check to fail.
        type(form, R.id.organize_info_instructor to "刘建华", R.id.organize_info_instructor_email to "liujh")
        menu(form).performClick()
        assertEquals("请输入正确的党建指导员邮箱", WorkKit.toast())
        // No save request was ever sent, because both attempts failed validation.
        assertNull(server.lastRequest("data_count_move/insert_social_organiz"))
    }

    @Test
    fun memberRecordSavedAndListed() {
        val server = TestBackend.server()
        TestBackend.login("13800000007")
        val form = openForm(0)
        assertEquals("党员基本信息汇总表", form.findViewById<TextView>(R.id.toolbar_title).text.toString())
        form.findViewById<View>(R.id.party_member_info_list).performClick()
        val members = WorkKit.next(form, PartyMemberActivity::class.java)
        val list = members.findViewById<ListView>(R.id.party_member_list)
        // Builds each row's view from the adapter and reads its name; the list is empty while no
        // adapter is attached.
        fun names() = (0 until (list.adapter?.count ?: 0)).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.item_sort_member_name).text.toString()
        }
        TestBackend.waitUntil { names().isNotEmpty() }
        assertEquals(listOf("孙丽", "王志强", "周杰"), names()) // by the initials S, W, Z

        // a record opens from the list, is changed and saved; the list follows
        list.adapter.getView(1, null, list).performClick()
        val record = WorkKit.next(members, PartyMemberInfoActivity::class.java)
        // The sex selector's text appears only once the record has loaded from the server.
        TestBackend.waitUntil { record.findViewById<TextView>(R.id.party_member_info_sex).text == "男" }
        assertEquals("王志强", record.findViewById<EditText>(R.id.party_member_info_name).text.toString())
        type(record, R.id.party_member_info_name to "王志刚")
        menu(record).performClick()
        // Saving finishes the record page, and the roster reloads with the changed name.
        TestBackend.waitUntil { record.isFinishing && "王志刚" in names() }
        // The edited record, id 3, keeps its title value, so fields left untouched are sent back
        // as loaded.
        assertEquals("无", server.table("party_members").map { it.asJsonObject }.first { it["party_member_id"].asInt == 3 }["title"].asString)

        // a new record from the empty form
        menu(form).performClick()
        assertEquals("请输入姓名", WorkKit.toast())
        type(form, R.id.party_member_info_name to "钱明", R.id.party_member_info_branch to "阳光社会组织联合党支部",
                R.id.party_member_info_id_card to "330100199001011234", R.id.party_member_info_birthday to "1990-01-01",
                R.id.party_member_info_join_date to "2015-07-01", R.id.party_member_info_phone to "13900000009")
        assertEquals("女", pick(form, R.id.party_member_info_sex, 1))
        pick(form, R.id.party_member_info_nation, 0)
        pick(form, R.id.party_member_info_education, 1)
        pick(form, R.id.party_member_info_category, 0)
        menu(form).performClick()
        // Every other field is filled, so the party-status selector is the one required field
        // left.
        assertEquals("请选择党籍状态", WorkKit.toast())
        pick(form, R.id.party_member_info_state, 0)
        menu(form).performClick()
        // Saving finishes the form, and the still-open roster grows to four names.
        TestBackend.waitUntil { form.isFinishing && names().size == 4 }
        assertTrue("钱明" in names())
        val saved = server.table("party_members").map { it.asJsonObject }.first { it["real_name"].asString == "钱明" }
        assertEquals("001001001", saved["organiz_code"].asString)
        // The sex picked at index 1 is stored as the number 2.
        assertEquals(2, saved["sex"].asInt)
    }

    @Test
    fun reportTabsOpenTheWebTables() { // 数据核查 and 数据检索 are web pages
        TestBackend.server()
        TestBackend.login("13800000001")
        val stats = WorkKit.open(StatsActivity::class.java)
        ((stats.findViewById<TabLayout>(R.id.tab_menu).getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        val chart = WorkKit.listed(stats, DataChartFragment::class.java)
        // Row 1 of this tab's list starts WebActivity instead of a native screen.
        WorkKit.row(WorkKit.list(chart), 1).performClick()
        val web = shadowOf(stats).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals("dataCheck2", web.getStringExtra("url"))

        ((stats.findViewById<TabLayout>(R.id.tab_menu).getChildAt(0) as ViewGroup).getChildAt(2)).performClick()
        // The third tab shows DataRetrievalFragment, which holds its web tables as child
        // fragments.
        TestBackend.waitUntil { stats.supportFragmentManager.fragments.any { it is DataRetrievalFragment && it.isVisible } }
        val search = stats.supportFragmentManager.fragments.first { it is DataRetrievalFragment }
        // Child fragments are added asynchronously, and the first one carries the url argument of
        // the first entry.
        TestBackend.waitUntil { search.childFragmentManager.fragments.isNotEmpty() }
        assertEquals("dataSearch1", search.childFragmentManager.fragments[0].arguments!!.getString("url"))
        // each entry of the heading's list shows its own table
        val heading = stats.findViewById<TextView>(R.id.data_retrieval_classify)
        // Each choice in the heading list adds one child fragment, so entry n is checked once
        // there are n + 1 fragments. The page loaded in that fragment, fetched again from its URL,
        // must contain an h3 equal to the heading text.
        fun showsHeadingTable(entry: Int) {
            TestBackend.waitUntil { search.childFragmentManager.fragments.size == entry + 1 }
            val page = HomeScreens.page(search.childFragmentManager.fragments[entry].view!!)
            assertTrue(URL(shadowOf(page).lastLoadedUrl).readText().contains("<h3>${heading.text}</h3>"))
        }
        showsHeadingTable(0)
        heading.performClick()
        // Picking row 1 of the heading popup changes the heading text and adds the second table.
        WorkKit.row(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.list_recycler), 1).performClick()
        showsHeadingTable(1)
    }
}
