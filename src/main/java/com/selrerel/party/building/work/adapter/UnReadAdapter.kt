/*
 * Shows UnReadItem records in item_unread rows, with realname and organiz_name. The row itself has
 * no click handler. The only action is the notice view, which is shown and wired only when the
 * adapter was built with isManager true. isManager is fixed at construction, so every row of one
 * adapter behaves the same way.
 */
package com.selrerel.party.building.work.adapter

import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.UnReadList

/**
 * The people who have not yet read an item: name and organisation. With isManager each row offers
 * "提醒", which reminds that person.
 */
class UnReadAdapter(lists: List<UnReadList.UnReadItem>?, header: View?, private val isManager: Boolean)
    : BaseHeaderAdapter<UnReadList.UnReadItem>(lists, header) {

    /**
     * Stays null until setOnItemClickListener runs, and taps on the notice view before then do
     * nothing.
     */
    private var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    override fun inflate(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(parent?.context).inflate(R.layout.item_unread, parent, false)
    }

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return UnReadHolder(view)
    }

    interface OnItemClickListener {
        fun onNotice(item: UnReadList.UnReadItem)
    }

    private inner class UnReadHolder(itemView: View?) : BaseViewHolder(itemView) {
        override fun onBindViewHolder(position: Int) {
            val item = data[position]
            itemView?.run {
                findViewById<AppCompatTextView>(R.id.item_unread_name).text = item.realname
                findViewById<AppCompatTextView>(R.id.item_unread_organize).text = item.organiz_name
                val notice = findViewById<AppCompatTextView>(R.id.item_unread_notice)
                // Both branches set visibility, so a recycled row never keeps the notice view from
                // an earlier bind.
                if (isManager) {
                    notice.visibility = View.VISIBLE
                    // The listener is looked up at tap time and receives the item bound to this
                    // row.
                    notice.setOnClickListener { itemClickListener?.onNotice(item) }
                } else {
                    notice.visibility = View.GONE
                }
            }
        }
    }
}
