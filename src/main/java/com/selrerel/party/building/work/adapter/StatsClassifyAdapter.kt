/*
 * Shows StatsClassify entries in item_pop_stats rows, each labelled with its type field.
 * BaseHeaderAdapter takes the list and optional header view, and the holder reads the item at its
 * bound position. A tap passes the whole entry to the listener set through setOnItemClickListener,
 * and nothing happens while none is set.
 */
package com.selrerel.party.building.work.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.StatsClassify
import kotlinx.android.synthetic.main.item_pop_stats.view.*

/**
 * The entries of one statistics type set in a selector's drop-down.
 */
class StatsClassifyAdapter(lists: List<StatsClassify.ClassifyItem>?, header: View?)
    : BaseHeaderAdapter<StatsClassify.ClassifyItem>(lists, header) {

    private var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    override fun inflate(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(parent?.context).inflate(R.layout.item_pop_stats, parent, false)
    }

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return StatsClassifyHolder(view)
    }

    interface OnItemClickListener {
        fun onItemClick(item: StatsClassify.ClassifyItem)
    }

    private inner class StatsClassifyHolder(itemView: View?) : BaseViewHolder(itemView) {
        override fun onBindViewHolder(position: Int) {
            val item = data[position]
            itemView?.apply {
                // The entry is captured at bind time, so a reused row reports the entry it
                // currently shows.
                setOnClickListener { itemClickListener?.onItemClick(item) }
                item_pop_stats_name.text = item.type
            }
        }
    }
}
