/*
 * Shows a draft page holding one DraftFragment in the business manager container, under a toolbar
 * whose left button goes back. initView hands the fragment map and the fixed key 56 to
 * restoreInto. showFragment then hides every tracked fragment and shows or adds the one under that
 * key, all in one transaction. Going back empties the map, then finishes with the close animation.
 */
package com.selrerel.party.building.work

import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.Toolbar
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.work.fragment.DraftFragment
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar
import java.lang.ref.SoftReference
import com.selrerel.util.restoreInto

@PageLayout(R.layout.activity_business_manager)
class DraftActivity : BaseActivity() {

    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")

    /**
     * Fragments keyed by menu id. showFragment, newFragment and hideFragment all use this map, so
     * a key written here must be the one later looked up.
     */
    private val fragments: MutableMap<Int, SoftReference<DraftFragment>> = HashMap()

    override fun initData() {
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setupToolbar(
                toolbar,
                findViewById(R.id.toolbar_title),
                R.string.string_draft,
                findViewById(R.id.toolbar_left),
                true,
                listener = object : ToolbarClickAdapter() {
                    override fun onLeftClick() = onBackPressed()
                }
        )
    }

    override fun initView() {
        // The key 56 here must match the one given to showFragment below, or the lookup misses and
        // a second fragment is added.
        supportFragmentManager.restoreInto(fragments) { 56 }
        showFragment(56)
    }

    private fun showFragment(menuId: Int) {
        val ft = supportFragmentManager.beginTransaction()
        hideFragment(ft)
        val fragment = fragments[menuId]
        fragment?.run { ft.show(this.get()) } ?: newFragment(menuId, ft)
        ft.commit()
    }

    private fun newFragment(menuId: Int, ft: FragmentTransaction) {
        val f = DraftFragment()
        fragments[menuId] = SoftReference(f)
        ft.add(R.id.business_manager_container, f).show(f)
    }

    private fun hideFragment(ft: FragmentTransaction) {
        fragments.values.forEach { ft.hide(it.get()) }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        fragments.clear()
        finish()
        closePageAnim()
    }
}
