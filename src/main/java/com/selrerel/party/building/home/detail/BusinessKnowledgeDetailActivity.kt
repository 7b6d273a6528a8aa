/*
 * Shows a tabbed page in which each tab hosts a BusinessDetailFragment. initData builds an ordered
 * map of tab key to label from menu_id. One tab is always added, and two more when menu_id is 102
 * or 103; otherwise the tab bar is hidden. initView makes one tab per entry, tagged with its key.
 * Selecting a tab hides every cached fragment in one transaction, then shows the fragment for that
 * key or creates it with type and menu_id arguments. The fragments map is the cache both paths
 * share.
 */
package com.selrerel.party.building.home.detail

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.Toolbar
import android.view.View
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.home.fragment.BusinessDetailFragment
import com.selrerel.party.building.util.shareWeb
import com.selrerel.util.setupToolbar
import com.selrerel.util.closePageAnim
import java.lang.ref.SoftReference
import com.selrerel.util.restoreInto

@PageLayout(layoutRes = R.layout.activity_business_knowledge_detail)
class BusinessKnowledgeDetailActivity : BaseActivity(), TabLayout.OnTabSelectedListener, OnToolbarTwoClickListener {
    private var menuId = 0
    private lateinit var title: String
    /**
     * Public and only read in this class; sharing uses whatever it holds, empty by default.
     */
    var shareUrl: String = ""

    /**
     * Values are soft references; showFragment treats any present key as a live fragment and calls
     * get()!! on it.
     */
    private val fragments: MutableMap<Int, SoftReference<BusinessDetailFragment>> = HashMap()

    /**
     * mutableMapOf keeps insertion order, so for menu_id 102 the tabs appear as key 1, then 3,
     * then 2.
     */
    private val menu: MutableMap<Int, String> = mutableMapOf()

    override fun initData() {
        // The key lambda reads the same "type" argument that addFragment stores, so restored
        // fragments are keyed like the tab tags.
        supportFragmentManager.restoreInto(fragments) { it.arguments!!.getInt("type") }
        intent.apply {
            title = getStringExtra("menu_name")
            menuId = getIntExtra("menu_id", 0)

            menu[1] = "社团"
            if (menuId == 102 || menuId == 103) {
                menu[3] = "民非"
                menu[2] = "基金会"
            } else {
                // With one tab the bar is hidden, but initView still adds that tab and shows its
                // fragment.
                findViewById<TabLayout>(R.id.tab_menu).visibility = View.GONE
            }
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val tvTitle = findViewById<AppCompatTextView>(R.id.toolbar_title)
        val left = findViewById<AppCompatImageView>(R.id.toolbar_left)
        val right = findViewById<AppCompatImageView>(R.id.toolbar_menu_img)

        setupToolbar(
                toolbar = toolbar,
                titleView = tvTitle,
                title = title,
                leftView = left,
                leftIcon = null,
                rightView = right,
                immersive = false,
                listener = this
        )
    }

    override fun initView() {
        menu.forEach { entry ->
            findViewById<TabLayout>(R.id.tab_menu)
                    .addTab(findViewById<TabLayout>(R.id.tab_menu)
                            .newTab().setText(entry.value).setTag(entry.key))
        }

        // Adding the first tab selects it before the listener below is registered, so
        // onTabSelected never hears of it; this posted call shows tab 0's fragment explicitly.
        findViewById<TabLayout>(R.id.tab_menu).post {
            onTabSelected(findViewById<TabLayout>(R.id.tab_menu).getTabAt(0))
        }

        findViewById<TabLayout>(R.id.tab_menu).addOnTabSelectedListener(this)
    }

    override fun onLeftClick() {
        onBackPressed()
    }

    override fun onRightClick() {
        shareWeb(title, shareUrl)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.apply {
            // The tag is the menu key set in initView, for example 3 for the second tab when
            // menu_id is 103.
            showFragment(tag as Int)
        }
    }

// Fragment 管理
    private fun showFragment(type: Int) {
        // Hiding all cached fragments, then showing or adding one, in a single commit leaves only
        // the chosen fragment visible.
        val transaction = supportFragmentManager.beginTransaction()
        hideFragments(transaction)

        val fragment = fragments[type]
        if (fragment != null) {
            transaction.show(fragment.get()!!)
        } else {
            addFragment(type, transaction)
        }
        transaction.commit()
    }

    private fun addFragment(
            type: Int,
            transaction: android.support.v4.app.FragmentTransaction
    ) {
        val bundle = Bundle()
        bundle.putInt("type", type)
        bundle.putInt("menu_id", menuId)
        val fragment = BusinessDetailFragment()
        fragment.arguments = bundle
        // The entry is cached before the commit, so selecting this key again takes the show branch
        // instead of adding a second fragment.
        fragments[type] = SoftReference(fragment)
        transaction.add(R.id.tab_container, fragment).show(fragment)
    }

    private fun hideFragments(transaction: android.support.v4.app.FragmentTransaction) {
        fragments.forEach { entry ->
            transaction.hide(entry.value.get()!!)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Drops the cached references as the activity finishes.
        fragments.clear()
        finish()
        this.closePageAnim()
    }
}
