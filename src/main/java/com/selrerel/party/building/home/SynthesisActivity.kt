/*
 * Shows one PaymentClassifyFragment per tab. The tabs come from those children of the MenuMore in
 * the "menu" extra whose operate equals 1. Selecting a tab hides all cached fragments, then shows
 * the cached fragment for that tab's menu_id, or creates it, within a single transaction.
 * Fragments are cached as soft references keyed by menu_id. initData first refills this cache from
 * the fragment manager, then builds the tabs.
 */
package com.selrerel.party.building.home

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentTransaction
import java.lang.ref.SoftReference

import com.selrerel.base.BaseActivity
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Menu.MenuItem.MenuChild.MenuMore
import com.selrerel.party.building.bean.Menu.MenuItem.MenuChild.MenuMore.MenuLast
import com.selrerel.party.building.util.setTabStyle
import com.selrerel.party.building.work.fragment.PaymentClassifyFragment
import com.selrerel.util.setupToolbar
import com.selrerel.util.closePageAnim
import kotlinx.android.synthetic.main.activity_example.*
import com.selrerel.util.restoreInto

/**
 * Title: SynthesisActivity
 * Description: 分类信息页面
 */
@PageLayout(layoutRes = R.layout.activity_example)
class SynthesisActivity : BaseActivity(), TabLayout.OnTabSelectedListener {
    /**
     * lateinit and assigned only in initData, so setToolbar relies on initData having run first.
     */
    private lateinit var title: String

    // 缓存Fragment
    private val fragments = HashMap<Int, SoftReference<PaymentClassifyFragment>>()

    override fun initData() {
        // Restored fragments are keyed by the same "menu_id" argument that newFragment stores, so
        // showFragment finds them in the cache.
        supportFragmentManager.restoreInto(fragments) { it.arguments!!.getInt("menu_id") }
        intent?.also {
            val menuMore = it.getSerializableExtra("menu") as MenuMore
            title = menuMore.menu_name
            for (last in menuMore.child) {
                // The MenuLast is kept as the tab tag; onTabSelected casts it back to choose the
                // fragment.
                if (last.operate == 1) {
                    tab_menu.addTab(tab_menu.newTab().setText(last.menu_name).setTag(last))
                    tab_menu?.setTabStyle(1f)
                }
            }
            // 布局完成后选中传入位置的Tab
            tab_menu.post {
                // Posting waits until the tabs are laid out. A position past the last tab yields
                // null, which onTabSelected ignores.
                tab_menu.getTabAt(it.getIntExtra("position", 0))?.select()
                // Calling onTabSelected directly still shows a fragment when the tab was already
                // selected, since select() then only raises onTabReselected, which does nothing
                // here.
                onTabSelected(tab_menu.getTabAt(it.getIntExtra("position", 0)))
            }
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title, title
                , leftView = toolbar_left, showLeft = true, listener = object : ToolbarClickAdapter() {
            override fun onLeftClick() {
                onBackPressed()
            }
        })
    }

    override fun initView() {
        tab_menu.addOnTabSelectedListener(this)
        tab_menu?.setTabStyle(21f)
        tab_menu.setSelectedTabIndicatorHeight(3)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            showFragment(it.tag as MenuLast)
        }
    }

    private fun showFragment(last: MenuLast) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        hideFragment(fragmentTransaction)
        val fragment: PaymentClassifyFragment?
        if (fragments[last.menu_id] != null) {
            fragment = fragments[last.menu_id]?.get()
            fragmentTransaction.show(fragment!!)
        } else {
            newFragment(last, fragmentTransaction)
        }
        // Hiding the old fragment and showing the new one commit together.
        fragmentTransaction.commit()
    }

    private fun newFragment(last: MenuLast, fragmentTransaction: FragmentTransaction) {
        val fragment: PaymentClassifyFragment?
        val bundle = Bundle()
        // This argument is also the cache key that initData reads back when restoring.
        bundle.putInt("menu_id", last.menu_id)
        when (last.menu_id) {
            41 -> {
                fragment = PaymentClassifyFragment()
            }
            else ->fragment = PaymentClassifyFragment()
        }
        fragment.arguments = bundle
        // Cached before the add, so later selections of this tab show it rather than adding it
        // again.
        fragments[last.menu_id] = SoftReference(fragment)
        fragmentTransaction.add(R.id.tab_container, fragment)
        fragmentTransaction.show(fragment)
    }

    /**
     * 隐藏所有Fragment
     */
    private fun hideFragment(fragmentTransaction: FragmentTransaction) {
        // Also hides the fragment about to be shown; the show later in the same transaction makes
        // it visible again.
        for (fragment in fragments.values) {
            fragmentTransaction.hide(fragment.get()!!)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Drops the cache as the screen closes.
        fragments.clear()
        finish()
        this.closePageAnim()
    }
}
