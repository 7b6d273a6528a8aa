/*
 * Robolectric tests for the list shown under a home menu child, and for the screen its rows open.
 * Each test starts a fresh TestBackend server, loads the real menu with HomeScreens.menu, and adds
 * the fragment to a bare activity with the arguments a home tab would give it. The menu must be
 * loaded before show is called, because show passes it on as the "menu" argument. The first test
 * follows a row into ExampleActivity and its tabs. The second checks that every such list builds a
 * row for a fourth menu entry.
 */
package com.selrerel.party.building.home

import android.support.design.widget.TabLayout
import android.view.View
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.HomeScreens.title
import com.selrerel.party.building.home.HomeScreens.show
import com.selrerel.party.building.home.HomeScreens.shown
import com.selrerel.party.building.home.HomeScreens.names
import com.selrerel.party.building.home.HomeScreens.tap
import com.selrerel.party.building.home.HomeScreens.text
import com.selrerel.party.building.home.fragment.ExampleFragment
import com.selrerel.party.building.home.fragment.OrganizeUnitFragment
import com.selrerel.party.building.home.fragment.SynthesisFragment
import com.selrerel.party.building.home.fragment.WorkerFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExampleTest {

    @Test
    fun modelRowOpensItsTabAmongTheOthers() {
        val server = TestBackend.server()
        val host = HomeScreens.host()
        val menu = HomeScreens.menu(host, 8, 81)
        val rows = HomeScreens.rowsIn(host.show(ExampleFragment(), menu, 81), 3)
        // Clicks the second of three rows. The activity it starts opens with the tab at index 1
        // selected, as asserted below.
        rows.getChildAt(1).performClick()

        // nextStartedActivity takes the Intent the row built off the queue, and start launches it
        // as the app would.
        val page = HomeScreens.start<ExampleActivity>(shadowOf(host).nextStartedActivity)
        assertEquals("示范引领", page.title())
        val tabs = page.findViewById<TabLayout>(R.id.tab_menu)
        assertEquals(listOf("示范党组织", "示范单位", "党建指导员"), tabs.names())
        assertEquals(1, tabs.selectedTabPosition)
        var units = HomeScreens.rowsIn(page.shown<OrganizeUnitFragment>(), 3)
        assertEquals("启明培训学校", units.text(0, R.id.item_organize_unit_name))
        assertEquals("示范单位", units.text(0, R.id.item_organize_unit_medal))
        assertEquals("地址：示范区城东路5号", units.text(0, R.id.item_organize_unit_address))
        // The first unit in this tab has no image, so its image view is GONE. After the tab switch
        // below, it is VISIBLE for the other tab's first unit.
        assertEquals(View.GONE, units.getChildAt(0).findViewById<View>(R.id.item_organize_unit_img).visibility)

        tabs.tap(0)
        // Tapping tab 0 replaces the shown OrganizeUnitFragment. rowsIn waits until the new one's
        // adapter holds ten rows.
        units = HomeScreens.rowsIn(page.shown<OrganizeUnitFragment>(), 10)
        // The latest example_list request must name menu 38 for the tapped tab.
        assertEquals("38", server.lastRequest("example_move/example_list")["menu_id"])
        assertEquals("阳光支部党组织", units.text(0, R.id.item_organize_unit_name))
        assertEquals(View.VISIBLE, units.getChildAt(0).findViewById<View>(R.id.item_organize_unit_img).visibility)
    }

    /** A menu with a fourth entry lists it too, its colour and icon starting over. */
    @Test
    fun aFourthEntryIsListed() {
        TestBackend.server()
        val host = HomeScreens.host()
        for ((id, fragment) in listOf(81 to ExampleFragment(), 82 to SynthesisFragment(), 83 to WorkerFragment())) {
            // apply changes the loaded menu before show passes it on. Adding child[0] again gives
            // the fragment four children, one more than the three rows the first test sees.
            val menu = HomeScreens.menu(host, 8, id).apply { child.add(child[0]) }
            val rows = HomeScreens.rowsIn(host.show(fragment, menu, id), 4)
            // Scrolling makes the RecyclerView bind position 3. The wait passes only once a view
            // holder exists for that fourth row.
            rows.scrollToPosition(3)
            TestBackend.waitUntil { rows.findViewHolderForAdapterPosition(3) != null }
        }
    }
}
