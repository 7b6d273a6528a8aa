/*
 * Shows classification items as a one-column list of type_name labels, each row built from the
 * item_pop_stats layout. The list and optional header view go to BaseHeaderAdapter. inflate and
 * holder supply each row and its holder, and the holder reads the item at the position it is
 * given. A tap hands the bound item to the listener set through setOnClassifyClickListener, and
 * does nothing while none is set.
 */
package com.selrerel.party.building.work.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.BusinessClassifyList
import kotlinx.android.synthetic.main.item_pop_stats.view.*

/**
 * The business types (业务种类) in the verify detail's drop-down.
 */
class ClassifyAdapter(lists: List<BusinessClassifyList.ClassifyItem>?, header: View?)
    : BaseHeaderAdapter<BusinessClassifyList.ClassifyItem>(lists, header) {

    // Stays null until setOnClassifyClickListener runs, and taps before then are ignored.
    private var classifyClickListener: OnClassifyClickListener? = null

    fun setOnClassifyClickListener(listener: OnClassifyClickListener) {
        classifyClickListener = listener
    }

    override fun inflate(parent: ViewGroup?, viewType: Int): View {
        // The row is inflated against parent for its layout params but not attached, since the
        // caller attaches the returned view.
        return LayoutInflater.from(parent?.context).inflate(R.layout.item_pop_stats, parent, false)
    }

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return ClassifyHolder(view)
    }

    interface OnClassifyClickListener {
        fun onClassifyClick(item: BusinessClassifyList.ClassifyItem)
    }

    private inner class ClassifyHolder(itemView: View?) : BaseViewHolder(itemView) {
        override fun onBindViewHolder(position: Int) {
            val item = data[position]
            itemView?.apply {
                // The listener is read when the tap happens, not when the row binds, so a listener
                // set after binding still gets taps on rows already shown.
                setOnClickListener { classifyClickListener?.onClassifyClick(item) }
                item_pop_stats_name.text = item.type_name
            }
        }
    }
}
