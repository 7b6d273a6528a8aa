/*
 * Shows OrganizeItem records in item_pop_stats rows, each labelled with its organiz_name.
 * BaseHeaderAdapter takes the list and optional header view. The holder binds by position and
 * hands the item to the listener registered through setListener. Until setListener runs, taps are
 * ignored, and a listener that keeps the default onItem also does nothing.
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

/**
 * The branches of an organisation (组织信息), one name a row, under the "支部数量" header.
 */
class OrganizeInfoAdapter(lists: List<OrganizeList.OrganizeItem>?, header: View?)
    : BaseHeaderAdapter<OrganizeList.OrganizeItem>(lists, header) {

    private var itemClickListener: OnItemClickListener? = null

    // The method is named setListener here rather than setOnItemClickListener, so hosts must call
    // this name.
    fun setListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    override fun inflate(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(parent?.context).inflate(R.layout.item_pop_stats, parent, false)
    }

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return OrganizeInfoHolder(view)
    }

    /**
     * The hosts implement it without overriding anything, so the member has a body.
     */
    interface OnItemClickListener {
        fun onItem(item: OrganizeList.OrganizeItem) {}
    }

    private inner class OrganizeInfoHolder(itemView: View?) : BaseViewHolder(itemView) {
        override fun onBindViewHolder(position: Int) {
            val item = data[position]
            itemView?.apply {
                // The listener is read at tap time, so setting it after the rows are shown still
                // works.
                setOnClickListener { itemClickListener?.onItem(item) }
                item_pop_stats_name.text = item.organiz_name
            }
        }
    }
}
