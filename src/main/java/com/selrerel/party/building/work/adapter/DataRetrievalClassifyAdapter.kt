/*
 * Lists plain strings in item_pop_stats rows, each label being the string itself. The list and
 * optional header view go to BaseHeaderAdapter, and the holder reads the string at the position it
 * is bound with. A tap reports both the string and that position to the listener, and nothing
 * happens while no listener is set.
 */
package com.selrerel.party.building.work.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import kotlinx.android.synthetic.main.item_pop_stats.view.*

/**
 * The table names in the data-retrieval drop-down; a tap reports the name and its position.
 */
class DataRetrievalClassifyAdapter(lists: List<String>?, header: View?) : BaseHeaderAdapter<String>(lists, header) {

    private var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    override fun inflate(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(parent?.context).inflate(R.layout.item_pop_stats, parent, false)
    }

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return DataRetrievalClassifyHolder(view)
    }

    interface OnItemClickListener {
        fun onItem(item: String, i: Int)
    }

    private inner class DataRetrievalClassifyHolder(itemView: View?) : BaseViewHolder(itemView) {
        override fun onBindViewHolder(position: Int) {
            val item = data[position]
            itemView?.apply {
                // Both values are captured at bind time, so the position reported is the one this
                // row was last bound with.
                setOnClickListener { itemClickListener?.onItem(item, position) }
                item_pop_stats_name.text = item
            }
        }
    }
}
