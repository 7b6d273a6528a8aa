/*
 * Runs a probe page through Robolectric to check the order in which BaseActivity calls its hooks
 * and that the annotated layout is in place before them. It also checks that the toolbar helper
 * sets the title and wires the left click, and it tests the phone rule.
 */
package com.selrerel.base

import android.os.Bundle
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.party.building.R
import com.selrerel.util.setupToolbar
import kotlinx.android.synthetic.main.activity_change_pass.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@PageLayout(R.layout.activity_change_pass)
class ProbeActivity : BaseActivity(), OnToolbarTwoClickListener {
    val calls = mutableListOf<String>()
    override fun readIntentExtras() { calls += "extras" }
    /**
     * Records "data" only if the synthetic lookup already finds the layout's title view, so the
     * order check also proves the layout was set before initData.
     */
    override fun initData() { calls += if (toolbar_title != null) "data" else "data without views" }
    override fun setToolbar(savedInstanceState: Bundle?) {
        calls += "toolbar"
        // Positional arguments: app name as title, left button shown with its layout icon, no
        // right view, not immersive, this page as listener.
        setupToolbar(toolbar, toolbar_title, R.string.app_name, toolbar_left, true, null, null, false, null, false, this)
    }
    override fun initView() { calls += "view" }
    override fun onLeftClick() { calls += "left" }
    override fun onRightClick() { calls += "right" }
}

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    @Test
    fun pageRunsItsStepsInOrderOnItsLayoutAndToolbarCallsBack() {
        val page = Robolectric.buildActivity(ProbeActivity::class.java).setup().get()
        assertEquals(listOf("extras", "data", "toolbar", "view"), page.calls)
        assertEquals(page.getString(R.string.app_name), page.toolbar_title.text.toString())
        page.toolbar_left.performClick()
        assertEquals("left", page.calls.last())
    }

    @Test
    fun phoneRule() {
        assertTrue(com.selrerel.util.CheckUtils.isPhone("13800000001"))
        // Rejected because the second digit is 2, outside 3-9; the next one has only ten digits.
        assertFalse(com.selrerel.util.CheckUtils.isPhone("12800000001"))
        assertFalse(com.selrerel.util.CheckUtils.isPhone("1380000000"))
    }
}
