/*
 * Shows one row per member group, each with a check box for the whole group and a nested list of
 * its users that can be shown or hidden. Selections are kept as user ids in one shared mutable
 * list. The same select_list object goes to every nested UserSelectAdapter, so toggling a group
 * edits that list in place. A change reported by a nested adapter replaces the list here. Both
 * paths rebind every row and pass the list to listener. sort_type picks the label each row shows
 * and is passed down to the nested adapters.
 */
package com.selrerel.party.building.work.adapter

import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.MemberList
import kotlinx.android.synthetic.main.item_member_select_first.view.*

class MemberSelectAdapter constructor(lists: List<MemberList.MemberItem>?, header: View?) :
    BaseHeaderAdapter<MemberList.MemberItem>(lists, header) {
    // Called with the whole selection list after any group or nested user toggle.
    var listener: OnItemClickListener? = null

    // A value of 1 labels rows with organiz_name, and any other value uses powername. It is copied
    // into each nested adapter on bind.
    var sort_type: Int = 1
    // Holds the ids of selected users. While this is null, a group box keeps whatever checked
    // state its recycled view had. Group clicks then change nothing, but they still rebind and
    // notify.
    var select_list: MutableList<Int>? = null

    override fun inflate(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_member_select_first, parent, false)
    }

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return MemberSelectHolder(view)
    }

    interface OnItemClickListener {
        fun onChange(select_list: MutableList<Int>?)
    }

    private inner class MemberSelectHolder(itemView: View?) : BaseViewHolder(itemView) {
        override fun onBindViewHolder(position: Int) {
            val item = data[position]
            itemView?.apply {
                setOnClickListener {
                    // Tapping the row only shows or hides the nested list. This state lives in the
                    // view, not in the data, so it can be lost when the view is recycled.
                    if (item_member_first_child.visibility == View.GONE) {
                        item_member_first_child.visibility = View.VISIBLE
                    } else {
                        item_member_first_child.visibility = View.GONE
                    }
                }
                select_list?.let {
                    var allSelected = false
                    // An empty list leaves the group unchecked.
                    if (it.size > 0) {
                        // counts every selected id that matches one of the group's users
                        var size = 0
                        item.user.forEach { user ->
                            it.forEach { i ->
                                if (i == user.user_id) {
                                    size++
                                }
                            }
                        }
                        // For users 3 and 5, the list [5,3,9] gives 2 of 2, so the box is checked,
                        // while [5,9] gives 1 of 2, so it is not. A group with no users counts as
                        // checked whenever the list is non-empty.
                        if (size == item.user.size) {
                            allSelected = true
                        }
                    }
                    item_member_first_check.isChecked = allSelected

                }

                item_member_first_check.setOnClickListener {
                    select_list?.let {
                        // By the time this listener runs, isChecked already holds the new state.
                        // Checking adds only the group ids that are not yet present, so the
                        // group's ids are not duplicated.
                        if (this.item_member_first_check.isChecked) {
                            for (user in item.user) {
                                val matches = select_list?.filter { id ->
                                    id == user.user_id
                                }
                                if (matches == null || matches.isEmpty()) {
                                    select_list?.add(user.user_id)
                                }
                            }

                        } else {
                            for (user in item.user) {
                                // Unchecking removes every occurrence of each group user's id in
                                // place, so the nested adapters holding the same list see the
                                // change.
                                val iter = it.iterator()
                                while (iter.hasNext()) {
                                    val id = iter.next()

                                    if (id == user.user_id) {
                                        iter.remove()
                                    }
                                }
                            }
                        }
                    }

                    // The rebind is posted to run after this handler returns, while listener is
                    // told at once.
                    this.post { this@MemberSelectAdapter.notifyDataSetChanged() }
                    listener?.onChange(select_list)
                }

                // A new layout manager and nested adapter are built on every bind, so the nested
                // list always reflects the current select_list and sort_type.
                val layoutmanager = LinearLayoutManager(context)
                item_member_first_child.layoutManager = layoutmanager
                val adapter = UserSelectAdapter(item.user, null)
                adapter.sort_type = sort_type
                adapter.select_list = select_list
                adapter.listener = object : UserSelectAdapter.OnSelectionChangedListener {
                    override fun onSelectionChanged(select_list: MutableList<Int>?) {
                        // Takes the list the nested adapter reports and rebinds all rows so each
                        // group box is recomputed.
                        this@MemberSelectAdapter.select_list = select_list
                        this@MemberSelectAdapter.notifyDataSetChanged()
                        listener?.onChange(select_list)
                    }

                }
                item_member_first_child.adapter = adapter
                if (sort_type == 1) {
                    item_member_first_name.text = item.organiz_name
                } else {
                    item_member_first_name.text = item.powername
                }
            }
        }

    }
}
