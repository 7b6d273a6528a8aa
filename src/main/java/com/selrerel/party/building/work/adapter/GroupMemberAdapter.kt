/*
 * Shows MemberItem records in item_pop_stats rows, each labelled with its realname.
 * BaseHeaderAdapter takes the list and optional header view, and the holder reads the item at its
 * bound position. A tap passes the whole MemberItem to the listener set through
 * setOnItemClickListener, and is ignored while none is set.
 */
package com.selrerel.party.building.work.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.GroupMemberList
import kotlinx.android.synthetic.main.item_pop_stats.view.*

/**
 * The first members of a chat group, one name a cell of the group detail's grid.
 */
class GroupMemberAdapter(lists: List<GroupMemberList.MemberItem>?, header: View?)
    : BaseHeaderAdapter<GroupMemberList.MemberItem>(lists, header) {

    private var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    override fun inflate(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(parent?.context).inflate(R.layout.item_pop_stats, parent, false)
    }

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return GroupMemberHolder(view)
    }

    interface OnItemClickListener {
        fun onItem(memberItem: GroupMemberList.MemberItem)
    }

    private inner class GroupMemberHolder(itemView: View?) : BaseViewHolder(itemView) {
        override fun onBindViewHolder(position: Int) {
            val item = data[position]
            itemView?.apply {
                // The item captured here is the one bound to this row, so a reused view always
                // reports its current member.
                setOnClickListener { itemClickListener?.onItem(item) }
                item_pop_stats_name.text = item.realname
            }
        }
    }
}
