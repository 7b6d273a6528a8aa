/*
 * Binds schedule entries to rows inflated from item_verify_schedule. The header-capable base
 * adapter calls inflate to build a row and holder to wrap it. Each bound row shows the entry's log
 * time reformatted to year-month-day hour:minute, its organisation name and its state description,
 * and shows or hides an end marker by comparing the position with the last index of the data list.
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
import com.selrerel.party.building.bean.VerifySchedule
import com.selrerel.party.building.util.DateUtils

class VerifyScheduleAdapter(lists: List<VerifySchedule.ScheduleItem>?
                            , header: View?)
    : BaseHeaderAdapter<VerifySchedule.ScheduleItem>(lists, header) {

    var listener: OnItemClickListener? = null

    override fun inflate(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_verify_schedule, parent, false)
    }

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return VerifyScheduleHolder(view)
    }


    interface OnItemClickListener {
        fun onItem(item: VerifySchedule.ScheduleItem)
    }

    private inner class VerifyScheduleHolder(itemView: View?)
        : BaseViewHolder(itemView) {
        override fun onBindViewHolder(position: Int) {
            // The position is used directly as an index into the base adapter's data, so it must
            // lie in 0 until data.size.
            val item = data[position]

            itemView?.run {
                findViewById<AppCompatTextView>(R.id.item_verify_schedule_time).apply {
                    text = DateUtils.reformatDate(item.log_time, "yyyy-MM-dd HH:mm")
                }
                findViewById<AppCompatTextView>(R.id.item_verify_schedule_name).apply {
                    text = item.org_name
                }
                findViewById<AppCompatTextView>(R.id.item_verify_schedule_todo).apply {
                    text = item.state_desc
                }

                // only the last entry shows the end marker
                if (data.size - 1 == position) {
                    // Visibility is set in both branches because holders are reused: with 3
                    // entries only position 2 shows the marker, and a reused row must not keep it
                    // from an earlier bind.
                    findViewById<AppCompatImageView>(R.id.item_verify_schedule_end).visibility = View.VISIBLE
                } else {
                    findViewById<AppCompatImageView>(R.id.item_verify_schedule_end).visibility = View.GONE
                }
            }
        }
    }
}
