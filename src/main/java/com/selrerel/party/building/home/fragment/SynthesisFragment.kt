/*
 * Lists the child entries of one menu item and opens a screen chosen by the tapped entry's
 * menu_id. initData must run before initView, because the adapter is built from the lateinit item
 * that initData reads.
 */
package com.selrerel.party.building.home.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Menu
import com.selrerel.party.building.home.AllyActivity
import com.selrerel.party.building.home.BasicActivity
import com.selrerel.party.building.home.adapter.SynthesisAdapter
import com.selrerel.party.building.home.detail.SynthesisDetailActivity
import com.selrerel.util.openPageAnim
import kotlinx.android.synthetic.main.fragment_example.*

@PageLayout(layoutRes = R.layout.fragment_example)
class SynthesisFragment : BaseFragment(), SynthesisAdapter.OnItemClickListener {
    // Read from the "menu" argument, and reading it before initData throws
    // UninitializedPropertyAccessException.
    private lateinit var item: Menu.MenuItem.MenuChild

    override fun initData() {
        // The !! throws when there are no arguments, and the cast throws a ClassCastException if
        // "menu" holds another type.
        item = arguments!!.getSerializable("menu") as Menu.MenuItem.MenuChild
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(mContext)
        SynthesisAdapter(item.child, null).also {
            it.listener = this@SynthesisFragment
            list_recycler.adapter = it
        }

    }

    override fun onItem(item: Menu.MenuItem.MenuChild.MenuMore) {
        // Only ids 13 and 88 get their own screens. Any other id, for example 5, opens
        // AllyActivity with the whole entry. Id 13 passes only menu_name.
        when (item.menu_id) {
            13 -> startActivity(Intent(mContext, SynthesisDetailActivity::class.java).putExtra("menu_name", item.menu_name))
            88 -> startActivity(Intent(mContext, BasicActivity::class.java).putExtra("menu", item))
            else -> startActivity(Intent(mContext, AllyActivity::class.java).putExtra("menu", item))
        }
        // Runs after whichever activity the branch above started.
        mContext.openPageAnim()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
