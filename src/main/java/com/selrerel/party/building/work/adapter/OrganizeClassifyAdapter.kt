/*
 * Lists organize items by their organiz_name in a header-capable adapter and passes the tapped
 * item to listener. It keeps no selection state, and each row is one text label that can be
 * clicked.
 */
package com.selrerel.party.building.work.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.OrganizeList
import kotlinx.android.synthetic.main.item_pop_stats.view.*

class OrganizeClassifyAdapter constructor(lists: List<OrganizeList.OrganizeItem>?, header: View?) :
    BaseHeaderAdapter<OrganizeList.OrganizeItem>(lists, header) {

    // While this is null, taps on rows are ignored.
    var listener: OnItemClickListener? = null

    override fun inflate(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_pop_stats, parent, false)
    }

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return OrganizeClassifyHolder(view)
    }

    interface OnItemClickListener {
        fun onItem(item: OrganizeList.OrganizeItem)
    }

    private inner class OrganizeClassifyHolder(itemView: View?) : BaseViewHolder(itemView) {
        override fun onBindViewHolder(position: Int) {
            // The item is captured at bind time, so a tap reports the item that was at this
            // position when the row was last bound.
            val item = data[position]
            itemView?.apply {
                // The whole row is the click target, not just the name text.
                setOnClickListener {
                    listener?.onItem(item)

                }
                item_pop_stats_name.text = item.organiz_name
            }
        }

    }
}
