/*
 * Lists the second-level entries of one union menu received through arguments, and opens the
 * member page for the entry the user taps. initData must run before initView, because the adapter
 * is built from the menu that initData reads.
 */
package com.selrerel.party.building.home.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Menu
import com.selrerel.party.building.home.adapter.WorkerClassifyAdapter
import com.selrerel.party.building.home.detail.WorkerMemberActivity
import com.selrerel.util.openPageAnim
import kotlinx.android.synthetic.main.fragment_ally.*

/**
 * 工会菜单级页面
 */
@PageLayout(layoutRes = R.layout.fragment_ally)
class WorkerFragment: BaseFragment(), WorkerClassifyAdapter.OnItemClickListener {

    private lateinit var menu: Menu.MenuItem.MenuChild

    override fun initData() {
        // Throws if the fragment has no arguments, or if the "menu" entry is missing or is not a
        // MenuChild.
        menu = arguments!!.getSerializable("menu") as Menu.MenuItem.MenuChild
    }

    override fun setToolbar(savedInstanceState: Bundle?) {}

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(mContext)
        // Registering this fragment as the listener is what routes item taps to onItem.
        list_recycler.adapter = WorkerClassifyAdapter(menu.child, null).apply { listener = this@WorkerFragment }
    }

    override fun onItem(item: Menu.MenuItem.MenuChild.MenuMore) {
        // Only the tapped item's menu_id is passed on, under the key "menu_id".
        startActivity(Intent(mContext, WorkerMemberActivity::class.java).putExtra("menu_id", item.menu_id))
        mContext.openPageAnim()
    }
}
