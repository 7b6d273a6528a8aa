/*
 * Binds message items into item_manager rows whose status label, status icon and click handling
 * depend on two mode fields, menu_id and type_id, which the caller sets on the adapter. A tap on a
 * row goes to the listener's onItem. In menu_id 1, a tap on the status label goes to onUnread, the
 * label shows read and unread counts, and type_id 57 adds a pass or no-pass icon. Otherwise the
 * label shows the item's own viewed or review state as colored text.
 */
package com.selrerel.party.building.work.adapter

import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.ManagerList
import com.selrerel.party.building.util.setTextColor
import com.selrerel.util.DateUtil

class ManagerAdapter(lists: List<ManagerList.ManagerItem>?, header: View?) : BaseHeaderAdapter<ManagerList.ManagerItem>(lists, header) {

    var listener: OnItemClickListener? = null
    /**
     * Only the values 1 and 2 are compared. When the label is bound, any value other than 1 takes
     * the second branch, but the click-time label update needs exactly 2.
     */
    var menu_id = 1
    /**
     * A value of 56 shows viewed state from isread, and 57 adds the state icon in menu_id 1. In
     * menu_id 2, any value other than 56 shows review state from isreply.
     */
    var type_id = 56

    override fun inflate(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(parent?.context).inflate(R.layout.item_manager, parent, false)
    }

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return ManagerHolder(view)
    }

    interface OnItemClickListener {
        fun onItem(send_information_id: Int, isreply: Boolean, isNoPass: Boolean)

        fun onUnread(send_information_id: Int)
    }

    private inner class ManagerHolder(itemView: View?) : BaseViewHolder(itemView) {
        override fun onBindViewHolder(position: Int) {
            var item = data[position]
            itemView?.run {
                setOnClickListener {
                    listener?.run {
                        // Reply is flagged only in menu_id 2 with isreply 1, and no-pass is
                        // flagged whenever isreply is 3. For example, menu_id 2 with isreply 1
                        // gives (id, true, false), and menu_id 1 with isreply 3 gives (id, false,
                        // true).
                        onItem(item.send_information_id, (menu_id == 2 && item.isreply == 1), item.isreply == 3)
                    }
                    if (menu_id == 2)
                    if (type_id == 56)
                        // A row bound as not viewed (isread 1) is switched on tap to the viewed
                        // text and the text_ae color, which the binding gives to any other isread,
                        // without waiting for a rebind.
                        if (item.isread == 1) {
                            findViewById<AppCompatTextView>(R.id.item_manager_red).text = "已查看"
                            findViewById<AppCompatTextView>(R.id.item_manager_red).setTextColor(resources.getColor(R.color.text_ae))
                        }
                }
                //title
                findViewById<AppCompatTextView>(R.id.item_manager_title).text = item.title
                //time
                findViewById<AppCompatTextView>(R.id.item_manager_time).text = DateUtil.formatShortDate(item.create_time)

                if (menu_id == 1)
                    // The label gets its own click listener, so a tap on it is handled by the
                    // label and calls onUnread instead of the row's onItem.
                    findViewById<AppCompatTextView>(R.id.item_manager_red).setOnClickListener {
                        listener?.onUnread(item.send_information_id)
                    }

                if (menu_id == 1) {
                    //item_state
                    if (type_id == 57) {
                        // For any other isreply value the icon is cleared, because recycled rows
                        // would otherwise keep the previous item's icon.
                        if (item.isreply == 2)
                            findViewById<AppCompatImageView>(R.id.item_manager_state).setImageResource(R.drawable.icon_state_pass)
                        else if (item.isreply == 3)
                            findViewById<AppCompatImageView>(R.id.item_manager_state).setImageResource(R.drawable.icon_state_nopass)
                        else
                            findViewById<AppCompatImageView>(R.id.item_manager_state).setImageDrawable(null)
                    }

                    //item_red
                    findViewById<AppCompatTextView>(R.id.item_manager_red).setTextColor("已读${item.hread}   ", "未读${item.noread}")
                } else {
                    // The when yields the label text, and each branch sets the label color before
                    // that text is assigned. For type 56, isread 1 means not viewed. For other
                    // types, isreply 1 means not reviewed, 2 means passed, and 3 or any other
                    // value means not passed.
                    findViewById<AppCompatTextView>(R.id.item_manager_red).text =
                            when (type_id) {
                                56 -> {
                                    when (item.isread) {
                                        1 -> {
                                            findViewById<AppCompatTextView>(R.id.item_manager_red).setTextColor(resources.getColor(R.color.colorPrimary))
                                            "未查看"
                                        }
                                        else -> {
                                            findViewById<AppCompatTextView>(R.id.item_manager_red).setTextColor(resources.getColor(R.color.text_ae))
                                            "已查看"
                                        }
                                    }

                                }
                                else -> {
                                    when (item.isreply) {
                                        1 -> {
                                            findViewById<AppCompatTextView>(R.id.item_manager_red).setTextColor(resources.getColor(R.color.colorPrimary))
                                            "未审核"
                                        }
                                        2 -> {
                                            findViewById<AppCompatTextView>(R.id.item_manager_red).setTextColor(resources.getColor(R.color.bg_green))
                                            "通过"
                                        }
                                        else -> {
                                            findViewById<AppCompatTextView>(R.id.item_manager_red).setTextColor(resources.getColor(R.color.colorPrimary))
                                            "未通过"
                                        }
                                    }
                                }
                            }

                }
            }
        }

    }
}
