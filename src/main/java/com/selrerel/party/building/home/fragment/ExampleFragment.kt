/*
 * Shows the children of one menu entry as a vertical list and opens a detail screen when a row is
 * tapped. The entry arrives serialized under "menu" in the arguments. initData reads it into item,
 * and initView needs it set because item is lateinit. onItem then passes the same entry on,
 * together with the tapped row index.
 */
package com.selrerel.party.building.home.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Menu
import com.selrerel.party.building.home.ExampleActivity
import com.selrerel.party.building.home.adapter.ExampleAdapter
import com.selrerel.util.openPageAnim
import kotlinx.android.synthetic.main.fragment_example.*

@PageLayout(layoutRes = R.layout.fragment_example)
class ExampleFragment : BaseFragment(), ExampleAdapter.OnItemClickListener {

    private lateinit var item: Menu.MenuItem.MenuChild

    override fun setToolbar(savedInstanceState: Bundle?) = Unit

    override fun initData() {
        item = arguments!!.getSerializable("menu") as Menu.MenuItem.MenuChild
    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(mContext)
        // The adapter shows item.child, so each row position indexes into that list.
        val adapter = ExampleAdapter(item.child, null)
        adapter.listener = this
        list_recycler.adapter = adapter
    }

    override fun onItem(position: Int) {
        // The whole entry is sent along with the index, so ExampleActivity receives the same child
        // list that the adapter showed.
        startActivity(Intent(mContext, ExampleActivity::class.java).putExtra("menu", item)
                .putExtra("position", position))
        mContext.openPageAnim()
    }
}
