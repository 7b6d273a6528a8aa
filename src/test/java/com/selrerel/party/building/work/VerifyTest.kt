/*
 * Drives the charge-audit review screens against the stub BuildingServer. Each test logs in
 * through TestBackend, opens VerifyManagerActivity and moves through list rows, detail pages and
 * publish forms with WorkKit, then checks both the screen and what the server stored or last
 * received. The private helpers form one chain: listed waits for a row with a given title, detail
 * clicks that row and waits until the detail page has loaded, and audit reads the stored
 * charge_audits row by id after the action. Every test calls TestBackend.server() before logging
 * in and keeps the returned server for those checks.
 */
package com.selrerel.party.building.work

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.work.detail.VerifyManagerDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.BuildingServer

@RunWith(RobolectricTestRunner::class)
class VerifyTest {

    /** the applicant's 18 fields the state-4 reviewer completes */
    private val infoFields = listOf(R.id.verify_info_edit1, R.id.verify_info_edit2, R.id.verify_info_edit3, R.id.verify_info_edit4,
            R.id.verify_info_edit5, R.id.verify_info_edit6, R.id.verify_info_edit7, R.id.verify_info_edit8, R.id.verify_info_edit9,
            R.id.verify_info_edit10, R.id.verify_info_edit11, R.id.verify_info_edit12, R.id.verify_info_edit13,
            R.id.verify_info_edit14, R.id.verify_info_edit15, R.id.verify_info_edit16, R.id.verify_info_edit17, R.id.verify_info_edit18)

    /**
     * Reads the row as the server holds it at the time of the call, so call it again after each
     * action rather than keeping the result. first throws NoSuchElementException when no row has
     * that charge_audit_id.
     */
    private fun audit(server: BuildingServer, id: Int): JsonObject =
            server.table("charge_audits").map { it.asJsonObject }.first { it["charge_audit_id"].asInt == id }

    private fun type(page: android.app.Activity, id: Int, text: String) = page.findViewById<EditText>(id).setText(text)

    /**
     * Rows are re-bound on every check through WorkKit.row, so a title that appears after an
     * asynchronous reload is still found. The returned view is a freshly bound copy and not the
     * child shown on screen, but its click listener still acts on that row's data.
     */
    private fun listed(list: RecyclerView, title: String): View {
        TestBackend.waitUntil { (0 until (list.adapter?.itemCount ?: 0)).any { WorkKit.row(list, it).findViewById<TextView>(R.id.item_verify_manager_title).text == title } }
        return (0 until list.adapter!!.itemCount).map { WorkKit.row(list, it) }
                .first { it.findViewById<TextView>(R.id.item_verify_manager_title).text == title }
    }

    private fun detail(from: android.app.Activity, row: View): VerifyManagerDetailActivity {
        row.performClick()
        val page = WorkKit.next(from, VerifyManagerDetailActivity::class.java)
        // The detail page fetches its data after it starts, so an empty title means the data has
        // not arrived yet; reading fields or pressing pass or refuse before then would act on a
        // blank page.
        TestBackend.waitUntil { page.findViewById<TextView>(R.id.verify_manager_detail_title).text.isNotEmpty() }
        return page
    }

    @Test
    fun submitCorrectAndPassApplication() {
        val server = TestBackend.server()
        TestBackend.login("13800000002")
        val manager = WorkKit.open(VerifyManagerActivity::class.java)
        val list = manager.findViewById<RecyclerView>(R.id.list_recycler)
        // The publish menu is pressed only after the list has loaded, so the later listed lookups
        // start from a populated adapter.
        TestBackend.waitUntil { list.adapter?.itemCount ?: 0 > 0 }
        manager.findViewById<View>(R.id.toolbar_menu_char).performClick()

        val publish = WorkKit.next(manager, PublishVerifyActivity::class.java)
        type(publish, R.id.publish_verify_title, "党员发展核销")
        type(publish, R.id.publish_verify_name, "王志强")
        type(publish, R.id.publish_verify_1_name, "入党申请书")
        publish.findViewById<View>(R.id.toolbar_menu_char).performClick()
        // With material 1 named but its type left blank, the form refuses to send and shows this
        // toast; filling in the type and count is enough to get past the check.
        assertEquals("请输入材料1的类型", WorkKit.toast())
        type(publish, R.id.publish_verify_1_type, "原件")
        type(publish, R.id.publish_verify_1_num, "1")
        type(publish, R.id.publish_verify_2_name, "身份证复印件")
        type(publish, R.id.publish_verify_2_type, "复印件")
        type(publish, R.id.publish_verify_2_num, "1")
        publish.findViewById<View>(R.id.toolbar_menu_char).performClick()
        TestBackend.waitUntil { publish.isFinishing }
        // The new application is taken to be the row with the highest charge_audit_id. For
        // example, if the rows held ids 1 to 5 before publishing, the new row would be 6.
        val id = server.table("charge_audits").map { it.asJsonObject["charge_audit_id"].asInt }.max()!!

        // The two material names reach the server as one comma-joined string in the order they
        // were entered.
        assertEquals("入党申请书,身份证复印件", audit(server, id)["material_name"].asString)

        // the reviewer sends it back (its two materials have no remarks yet) ...
        var page = detail(manager, listed(list, "党员发展核销"))
        assertEquals("身份证复印件", page.findViewById<TextView>(R.id.publish_verify_2_name).text.toString())
        // Refusing closes the detail page and sets the stored state to 2.
        page.findViewById<View>(R.id.verify_manager_detail_refuse).performClick()
        TestBackend.waitUntil { page.isFinishing }
        assertEquals(2, audit(server, id)["state"].asInt)

        // ... the returned row offers "修改", which opens the application to correct
        TestBackend.waitUntil { listed(list, "党员发展核销").findViewById<View>(R.id.item_verify_manager_fix).visibility == View.VISIBLE }
        listed(list, "党员发展核销").findViewById<View>(R.id.item_verify_manager_fix).performClick()
        // The correction opens the same PublishVerifyActivity, filled from the returned
        // application.
        val fix = WorkKit.next(manager, PublishVerifyActivity::class.java)
        assertEquals("党员发展核销", fix.findViewById<EditText>(R.id.publish_verify_title).text.toString())
        type(fix, R.id.publish_verify_title, "党员发展核销（补正）")
        type(fix, R.id.publish_verify_1_name, "入党申请书")
        type(fix, R.id.publish_verify_1_type, "原件")
        type(fix, R.id.publish_verify_1_num, "2")
        fix.findViewById<View>(R.id.toolbar_menu_char).performClick()
        TestBackend.waitUntil { fix.isFinishing }
        // The resubmission carries the returned application's id as old_id, which is how the
        // server ties the correction to the existing row.
        assertEquals("$id", server.lastRequest("charge_audit_move/insert_apply")["old_id"])

        page = detail(manager, listed(list, "党员发展核销（补正）"))
        page.findViewById<View>(R.id.verify_manager_detail_pass).performClick()
        TestBackend.waitUntil { page.isFinishing }
        // Passing the corrected application moves the original id from state 2 to 3.
        assertEquals(3, audit(server, id)["state"].asInt)
        assertEquals("党员发展核销（补正）", audit(server, id)["title"].asString) // corrected in place, not added again
        // Only one stored row carries the title prefix, so the correction replaced the returned
        // row rather than adding a second one.
        assertEquals(1, server.table("charge_audits").count { it.asJsonObject["title"].asString.startsWith("党员发展核销") })
    }

    /** At state 4 the reviewer completes the applicant's record and picks the business type. */
    @Test
    fun passReviewWithBusinessTypeAndRemarks() {
        val server = TestBackend.server()
        TestBackend.login("13800000002")
        val manager = WorkKit.open(VerifyManagerActivity::class.java)
        val list = manager.findViewById<RecyclerView>(R.id.list_recycler)
        // The title of stored audit 4 is looked up from the server, so the test does not depend on
        // the fixture's exact wording.
        val page = detail(manager, listed(list, audit(server, 4)["title"].asString))
        // For this application the detail page shows the applicant record block.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.verify_info).visibility)
        page.findViewById<View>(R.id.verify_manager_detail_pass).performClick()
        // Validation runs in order: first the applicant fields, starting with the name, then the
        // business type.
        assertEquals("请输入姓名", WorkKit.toast())

        // Each field gets a distinct value, "值0" to "值17", so a value can be traced back to its
        // field; the first field is later checked as apply_name.
        infoFields.forEachIndexed { i, f -> type(page, f, "值$i") }
        page.findViewById<View>(R.id.verify_manager_detail_pass).performClick()
        assertEquals("请选择业务种类", WorkKit.toast())

        val classify = page.findViewById<TextView>(R.id.verify_info_business_classiy)
        // The field opens the picker once the business types have loaded.
        TestBackend.waitUntil { classify.performClick(); shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow != null }
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.list_recycler)
        // The picker lists four business types, and choosing row 1 both shows "组织关系转接" and sends
        // business_type "2".
        assertEquals(4, pop.adapter!!.itemCount)
        WorkKit.row(pop, 1).performClick()
        assertEquals("组织关系转接", classify.text.toString())
        type(page, R.id.publish_verify_1_remark, "原件")
        type(page, R.id.publish_verify_3_remark, "复印件")
        page.findViewById<View>(R.id.verify_manager_detail_pass).performClick()
        TestBackend.waitUntil { page.isFinishing }

        val sent = server.lastRequest("charge_audit_move/is_check")
        assertEquals("2", sent["business_type"])
        // There are three materials here, and material 2 has no remark, so its slot stays empty
        // between two commas. A remark entered for a field that has no material must not add a
        // fourth entry.
        assertEquals("原件,,复印件", sent["remark"]) // one entry per material, no more
        // Passing at state 4 moves the application to state 6 and stores the completed record.
        assertEquals(6, audit(server, 4)["state"].asInt)
        assertEquals("值0", audit(server, 4)["apply_name"].asString)
    }

    /** A business type already on the application is sent as it is when the reviewer keeps it. */
    @Test
    fun keptBusinessTypeIsSentAsItsId() {
        val server = TestBackend.server()
        // Sets business_type "3" in the stored charge_audits data before login, so the detail page
        // opens with that type already chosen.
        server.set("charge_audits", "business_type", "3")
        TestBackend.login("13800000002")
        val page = WorkKit.open(VerifyManagerActivity::class.java).let { m ->
            detail(m, listed(m.findViewById(R.id.list_recycler), audit(server, 4)["title"].asString))
        }
        // The stored id is shown by its name, but when the reviewer passes without picking again,
        // the id "3" is sent and not the displayed text.
        assertEquals("党费收缴核销", page.findViewById<TextView>(R.id.verify_info_business_classiy).text.toString())
        infoFields.forEach { type(page, it, "有") }
        page.findViewById<View>(R.id.verify_manager_detail_pass).performClick()
        TestBackend.waitUntil { page.isFinishing }
        assertEquals("3", server.lastRequest("charge_audit_move/is_check")["business_type"])
    }

    /** The top-level reviewer sees the progress log and passes an application sent up to it. */
    @Test
    fun upperReviewerSeesProgressAndPasses() {
        val server = TestBackend.server()
        TestBackend.login("13800000001")
        val manager = WorkKit.open(VerifyManagerActivity::class.java)
        // For this login the list page has no publish action.
        assertEquals(View.GONE, manager.findViewById<View>(R.id.toolbar_menu_char).visibility) // no "发布"
        val page = detail(manager, listed(manager.findViewById(R.id.list_recycler), audit(server, 5)["title"].asString))
        // On the detail page the same toolbar slot opens the progress log for this application.
        page.findViewById<View>(R.id.toolbar_menu_char).performClick()
        val schedule = WorkKit.next(page, VerifyScheduleActivity::class.java)
        val log = schedule.findViewById<RecyclerView>(R.id.list_recycler)
        TestBackend.waitUntil { log.adapter?.itemCount ?: 0 > 0 }
        val logs = audit(server, 5)["logs"].asJsonArray
        // The log shows one row per entry in the stored logs array, in the same order, so the
        // first row's text equals the first entry's state_desc.
        assertEquals(logs.size(), log.adapter!!.itemCount)
        assertEquals(logs[0].asJsonObject["state_desc"].asString,
                WorkKit.texts(log, R.id.item_verify_schedule_todo)[0])

        page.findViewById<View>(R.id.verify_manager_detail_pass).performClick()
        TestBackend.waitUntil { page.isFinishing }
        // Passing the application sent up from below moves it from its earlier state to 8.
        assertEquals(8, audit(server, 5)["state"].asInt)
    }
}
