/*
 * Shows WorkItem drafts in item_draft rows, with the title and the create_time passed through
 * DateUtil.formatShortDate. BaseHeaderAdapter takes the list and optional header view. The holder
 * binds by position and passes the whole WorkItem to the listener registered through setListener.
 * Until that call, taps do nothing.
 */
package com.selrerel.party.building.work.adapter

import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.WorkList
import com.selrerel.util.DateUtil

/**
 * Saved work-post drafts: title and date; a tap hands the draft back to the publish form.
 */
class WorkDraftAdapter(lists: List<WorkList.WorkItem>?, header: View?)
    : BaseHeaderAdapter<WorkList.WorkItem>(lists, header) {

    private var itemClickListener: OnItemClickListener? = null

    /**
     * The method is named setListener rather than setOnItemClickListener, so hosts must call this
     * name.
     */
    fun setListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    override fun inflate(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(parent?.context).inflate(R.layout.item_draft, parent, false)
    }

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return WorkDraftHolder(view)
    }

    interface OnItemClickListener {
        fun onItem(item: WorkList.WorkItem)
    }

    private inner class WorkDraftHolder(itemView: View?) : BaseViewHolder(itemView) {
        override fun onBindViewHolder(position: Int) {
            val item = data[position]
            itemView?.run {
                // The captured item is the one bound now, so a reused row hands back the draft it
                // currently shows.
                setOnClickListener { itemClickListener?.onItem(item) }
                findViewById<AppCompatTextView>(R.id.item_draft_title).text = item.title
                findViewById<AppCompatTextView>(R.id.item_draft_time).text = DateUtil.formatShortDate(item.create_time)
            }
        }
    }
}
