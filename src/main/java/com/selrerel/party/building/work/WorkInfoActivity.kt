/*
 * Shows work info in tabs, and the tabs depend on the length of organizCode. Each tab id maps to a
 * WorkInfoFragment that is created only when first needed and cached by soft reference. Switching
 * tabs hides and shows fragments rather than replacing them. initData must fill menuTitles before
 * initView builds the tabs. The toolbar's right button opens PublishWorkActivity.
 */
package com.selrerel.party.building.work

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentTransaction
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.manager.isNotReadOnly
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.util.setTabStyle
import com.selrerel.party.building.work.fragment.WorkInfoFragment
import com.selrerel.util.closePageAnim
import com.selrerel.util.openPageAnim
import com.selrerel.util.setupToolbar
import kotlinx.android.synthetic.main.activity_example.*
import java.lang.ref.SoftReference
import com.selrerel.util.restoreInto

@PageLayout(R.layout.activity_example)
class WorkInfoActivity : BaseActivity(), TabLayout.OnTabSelectedListener, OnToolbarTwoClickListener {

    val organizCode by Preference(Preference.preferenceName, Preference.organiz_code, "")
    /**
     * Maps a tab's type id (1 or 2) to its fragment, and is used to hide all fragments and to
     * reuse one on a later switch.
     */
    private val fragments = hashMapOf<Int, SoftReference<WorkInfoFragment>>()
    /**
     * Insertion order sets tab order, so id 1 always comes before id 2 when both exist.
     */
    private val menuTitles = LinkedHashMap<Int, String>()

    override fun setToolbar(savedInstanceState: Bundle?) {
        // The post menu appears only when organizCode is not three characters long and
        // isNotReadOnly() returns true.
        setupToolbar(toolbar, toolbar_title, R.string.string_work_info, toolbar_left, true, null, toolbar_menu_char,
                organizCode.length != 3 && isNotReadOnly(), R.string.string_post, false, this)
    }

    override fun initData() {
        // Length 6 gives tabs 1 and 2, length 9 gives only tab 1, and any other length, including
        // empty or 3, gives only tab 2.
        when(organizCode.length){
            6 -> {
                menuTitles[1] = "我发布的"
                menuTitles[2] = "我接收的"
            }
            9 -> {
                menuTitles[1] = "我发布的"
            }
            else -> {
                menuTitles[2] ="我接收的"
            }
        }
    }

    override fun initView() {
        // Keys existing fragments by their type_id argument, the same key newFragment stores, so
        // recreated fragments can be found again instead of added twice.
        supportFragmentManager.restoreInto(fragments) { it.arguments!!.getInt("type_id") }
        menuTitles.entries.forEach {
            tab_menu.addTab(tab_menu.newTab().setText(it.value).setTag(it.key))
            // Runs after each added tab with 110f divided by the final tab count: 55f each for two
            // tabs, 110f for one.
            tab_menu?.setTabStyle(110f / menuTitles.size)
        }
        tab_menu.setBackgroundColor(resources.getColor(android.R.color.white))
        tab_menu.setSelectedTabIndicatorHeight(3)
        tab_menu.setTabTextColors(resources.getColor(R.color.text_33), resources.getColor(R.color.text_33))
        // The first added tab is selected before the listener below is registered, so it is shown
        // by calling onTabSelected directly after layout.
        tab_menu.post {
            onTabSelected(tab_menu.getTabAt(0))
        }
        tab_menu.addOnTabSelectedListener(this)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            // The tag is the menuTitles key set when the tab was created.
            showFragment(it.tag as Int)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    /**
     * All cached fragments are hidden, then the chosen one is shown or added, in one committed
     * transaction.
     */
    private fun showFragment(typeId: Int) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        hideFragment(fragmentTransaction)
        val fragment = fragments[typeId]
        if (fragment != null)
            fragmentTransaction.show(fragment.get())
        else
            newFragment(typeId, fragmentTransaction)
        fragmentTransaction.commit()
    }

    private fun hideFragment(transaction: FragmentTransaction) {
        fragments.values.forEach {
            transaction.hide(it.get())
        }
    }

    private fun newFragment(typeId: Int, transaction: FragmentTransaction) {
        val bundle = Bundle()
        val fragment = WorkInfoFragment()
        bundle.putInt("type_id", typeId)
        fragment.arguments = bundle
        // Stored before the add so the next switch to this tab shows it instead of creating
        // another.
        fragments[typeId] = SoftReference(fragment)
        transaction.add(R.id.tab_container, fragment).show(fragment)
    }

    override fun onLeftClick() {
        onBackPressed()
    }

    override fun onRightClick() {
        startActivity(Intent(mContext, PublishWorkActivity::class.java))
        openPageAnim()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The cache is emptied before the activity finishes.
        fragments.clear()
        finish()
        closePageAnim()
    }
}
