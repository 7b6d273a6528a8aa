/*
 * initData restores the fragments the FragmentManager kept and reads the MenuMore extra. initView
 * then wires up search and asks AllyClassify for the tab types. Selecting a tab hides every cached
 * fragment and shows or creates the one for that tab's organiz_type_id. The fragments map and
 * searchText are shared state: search() pushes the text to every live fragment, and new fragments
 * receive it in their arguments.
 */
package com.selrerel.party.building.home

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentTransaction
import android.view.inputmethod.EditorInfo
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.AllyClassify
import com.selrerel.party.building.bean.Menu
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.home.fragment.BasicClassifyFragment
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.util.KeyboardUtil
import com.selrerel.util.setupToolbar
import com.selrerel.util.closePageAnim
import kotlinx.android.synthetic.main.activity_basic.*
import java.lang.ref.SoftReference
import com.selrerel.util.restoreInto

/**
 * Basic organisations (menu 88): a tab for each organisation type, each with its
 * BasicClassifyFragment list, and a search box whose text filters every list by name.
 */
@PageLayout(layoutRes = R.layout.activity_basic)
class BasicActivity : BaseActivity(), TabLayout.OnTabSelectedListener {

    /**
     * Being lateinit, menu must be set in initData before setToolbar or getBasicClassify read it;
     * otherwise access throws UninitializedPropertyAccessException.
     */
    private lateinit var menu: Menu.MenuItem.MenuChild.MenuMore

    // 缓存Fragment, keyed by organiz_type_id
    private val fragments: MutableMap<Int, SoftReference<BasicClassifyFragment>> = hashMapOf()

    // The last searched text; lists created later start with it.
    private var searchText = ""

    override fun initData() {
        // The key lambda reads the organiz_type_id argument that newFragment stores in each
        // Bundle, so restored entries use the same keys as new ones. The !! requires every such
        // fragment to have arguments.
        supportFragmentManager.restoreInto(fragments) { it.arguments!!.getInt("organiz_type_id") }
        // The "menu" extra must be a MenuMore, or the cast throws.
        menu = intent.getSerializableExtra("menu") as Menu.MenuItem.MenuChild.MenuMore
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(
                toolbar,
                toolbar_title,
                menu.menu_name,
                toolbar_left,
                showRight = false,
                listener = object : ToolbarClickAdapter() {
                    override fun onLeftClick() {
                        onBackPressed()
                    }
                })
    }

    override fun initView() {
        tab_menu.setSelectedTabIndicatorHeight(3)
        tab_menu.addOnTabSelectedListener(this)
        // The keyboard's search action and the submit button both run search(). Returning true
        // only for IME_ACTION_SEARCH leaves other actions to the default handling.
        basic_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                true
            } else false
        }
        basic_search_submit.setOnClickListener { search() }
        getBasicClassify()
    }

    private fun getBasicClassify() {
        AllyClassify.getAllyClassify(context, menu.menu_id, object : ResultListener<AllyClassify> {
            override fun onSuccess(result: AllyClassify) {
                // The first tab added is selected, which shows its list.
                result.row?.forEach {
                    // Each tab's tag holds its organiz_type_id as an Int, and onTabSelected casts
                    // it back, so the tag must stay an Int.
                    tab_menu.addTab(tab_menu.newTab().setText(it.type_name).setTag(it.organiz_type_id))
                }
            }

            override fun onFailure(code: Int, info: String) {
                this@BasicActivity.loginOutTime(code, info)
            }
        })
    }

    /**
     * Every list already created searches again from page 1; an empty text lists all.
     */
    private fun search() {
        searchText = basic_search.text.toString().trim()
        KeyboardUtil.hideSoftInput(this)
        // Fragments whose SoftReference has been cleared are skipped here. If their tab is shown
        // again, they are recreated with searchText in their arguments.
        fragments.values.forEach { it.get()?.search(searchText) }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // The tag set in getBasicClassify is cast back to Int; a null tab does nothing.
        tab?.apply { showFragment(tag as Int) }
    }

    private fun showFragment(typeId: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // Only the chosen fragment stays visible after commit.
        fragments.values.forEach { ref -> ref.get()?.let { transaction.hide(it) } }
        // A new fragment is added for this type when none is cached or its SoftReference was
        // cleared.
        fragments[typeId]?.get()?.let {
            transaction.show(it)
        } ?: newFragment(typeId, transaction)
        transaction.commit()
    }

    private fun newFragment(typeId: Int, transaction: FragmentTransaction) {
        val fragment = BasicClassifyFragment()
        fragment.arguments = Bundle().apply {
            putInt("organiz_type_id", typeId)
            putString("search", searchText)
        }
        // The fragment is cached before the commit, so the next hide loop will find it.
        fragments[typeId] = SoftReference(fragment)
        transaction.add(R.id.tab_container, fragment).show(fragment)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Clearing the map releases the fragment references before finish() ends the activity.
        fragments.clear()
        finish()
        closePageAnim()
    }
}
