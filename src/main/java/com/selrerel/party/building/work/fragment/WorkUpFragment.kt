/*
 * Hosts up to two DownUpClassifyFragment pages under a TabLayout and picks them from the length of
 * the stored organiz_code. Each page is keyed by a type id of 1 or 2. That key is also the tab's
 * tag and the page's "type_id" argument. Selecting a tab runs one transaction that hides every
 * cached page and then shows or creates the page for that key. Pages are held through
 * SoftReference. When the view is built, pages the child fragment manager already holds are put
 * back into the map by their type_id before any page is shown.
 */
package com.selrerel.party.building.work.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentTransaction
import android.view.View
import com.selrerel.base.BaseFragment
import com.selrerel.annotation.PageLayout
import com.selrerel.party.building.R
import com.selrerel.party.building.manager.Preference
import java.lang.ref.SoftReference
import com.selrerel.util.restoreInto

/**
 *@description 工作上报页面
 */
@PageLayout(layoutRes = R.layout.layout_tab_container)
class WorkUpFragment : BaseFragment(), TabLayout.OnTabSelectedListener {


    /**
     * Cache from type id to page; restoreInto refills it from existing child fragments, reading
     * each one's "type_id" argument, so no second copy is added.
     */
    private val fragments: MutableMap<Int, SoftReference<DownUpClassifyFragment>> = HashMap()

    /**
     * Type id to tab label; only keys 1 and 2 are ever put in.
     */
    private val menu = mutableMapOf<Int, String>()

    val organiz_code: String by Preference(
        Preference.preferenceName,
        Preference.organiz_code,
        ""
    )

    override fun initData() {
        // A length of 6 gives both entries, a length of 9 gives only key 1, and any other length,
        // including the empty default, gives only key 2.
        when (organiz_code.length) {
            6 -> {
                menu[1] = "我发布的"
                menu[2] = "我接收的"
            }
            9 -> {
                menu[1] = "我发布的"
            }
            else -> {
                menu[2] = "我接收的"
            }
        }

    }

    override fun setToolbar(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        childFragmentManager.restoreInto(fragments) { it.arguments!!.getInt("type_id") }
        // With a single entry, the tab strip is hidden and that one page is shown directly.
        if (menu.size > 1) {
            menu.forEach {
                view!!.findViewById<TabLayout>(R.id.tab_menu).addTab(
                    view!!.findViewById<TabLayout>(R.id.tab_menu).newTab().setText(it.value).setTag(it.key))
            }
            //添加tab会导致tag[0]onSelect事件失效 手动触发
            view!!.findViewById<TabLayout>(R.id.tab_menu).post {
                onTabSelected(view!!.findViewById<TabLayout>(R.id.tab_menu).getTabAt(0))
            }
        } else {
            view!!.findViewById<TabLayout>(R.id.tab_menu).visibility = View.GONE
            menu.forEach{
                showFragment(it.key)
            }
        }


        // The listener is registered after the tabs are added, and the first page is shown through
        // the posted call above.
        view!!.findViewById<TabLayout>(R.id.tab_menu).addOnTabSelectedListener(this)
    }


    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.run {
            // The tag is the Int key set in addTab.
            showFragment(tag as Int)
        }
    }

    private fun showFragment(type: Int) {
        // Hiding and showing happen in one transaction, so they apply together on commit.
        val transaction = childFragmentManager.beginTransaction()
        hideFragment(transaction)
        val reference = fragments[type]
        if (reference != null) {
            transaction.show(reference.get())
        } else {
            //创建新的Fragment
            newFragment(type, transaction)
        }
        transaction.commit()

    }

    private fun newFragment(type: Int, transaction: FragmentTransaction) {
        val bundle = Bundle()
        val fragment = DownUpClassifyFragment()
        bundle.putInt("type_id", type)
        // Every page gets the same fixed menu_id; only type_id varies.
        bundle.putInt("menu_id", 57)
        fragment.arguments = bundle
        // The page is cached before commit so that later calls to showFragment find it instead of
        // creating another.
        fragments.put(type, SoftReference(fragment))
        transaction.add(R.id.tab_container, fragment).show(fragment)
    }

    private fun hideFragment(transaction: FragmentTransaction) {
        for (value in fragments.values) {
            // The target page is hidden here as well. The show or add that follows in the same
            // transaction makes it visible again.
            transaction.hide(value.get())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
