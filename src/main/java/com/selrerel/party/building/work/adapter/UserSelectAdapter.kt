/*
 * Shows UserBean rows from item_member_select_second, each with a label and a check box tied to
 * select_list. Binding reads select_list to tick the box. Clicking the box or the row updates that
 * list and then calls listener with it. Hosts set sort_type, select_list and listener directly as
 * properties, and a null select_list simply starts with nothing ticked.
 */
package com.selrerel.party.building.work.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.MemberList

/**
 * The members of one group in the recipient picker, each with a check box. Checking adds the
 * user_id to select_list (the list the group adapter shares), clearing removes it, and either
 * reports the list.
 */
class UserSelectAdapter(lists: List<MemberList.MemberItem.UserBean>?, header: View?)
    : BaseHeaderAdapter<MemberList.MemberItem.UserBean>(lists, header) {

    // 1: the groups are organisations, so a member shows the duty; otherwise the organisation.
    var sort_type: Int = 1
    /**
     * Null means nothing has been chosen yet. The first check creates a new list and stores it
     * here, so later reads should use this property or the listener's argument.
     */
    var select_list: MutableList<Int>? = null
    var listener: OnSelectionChangedListener? = null

    override fun inflate(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(parent?.context).inflate(R.layout.item_member_select_second, parent, false)
    }

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return UserSelectHolder(view)
    }

    interface OnSelectionChangedListener {
        fun onSelectionChanged(select_list: MutableList<Int>?)
    }

    private inner class UserSelectHolder(itemView: View?) : BaseViewHolder(itemView) {
        override fun onBindViewHolder(position: Int) {
            val item = data[position]
            itemView?.run {
                findViewById<TextView>(R.id.item_member_second_name).text =
                        if (sort_type == 1) "${item.realname}  ${item.powername}" else "${item.realname}  ${item.organiz_name}"
                val check = findViewById<CheckBox>(R.id.item_member_second_check)
                // The tick is recomputed from select_list on every bind, so a recycled box never
                // shows a stale state.
                check.isChecked = select_list?.contains(item.user_id) ?: false
                // A CheckBox toggles itself before its OnClickListener runs, so isChecked below is
                // already the new state.
                check.setOnClickListener {
                    val list = select_list ?: mutableListOf<Int>().also { select_list = it }
                    if (check.isChecked) {
                        // The contains guard keeps each user_id in the list at most once.
                        if (!list.contains(item.user_id)) list.add(item.user_id)
                    } else {
                        // removeAll drops every copy of the id, so an unticked user is fully
                        // removed even if it was added twice elsewhere.
                        list.removeAll { it == item.user_id }
                    }
                    // The listener is called after every toggle and receives select_list, which is
                    // never null at this point.
                    listener?.onSelectionChanged(select_list)
                }
                // A tap on the row toggles the box as well.
                setOnClickListener { check.performClick() }
            }
        }
    }
}
