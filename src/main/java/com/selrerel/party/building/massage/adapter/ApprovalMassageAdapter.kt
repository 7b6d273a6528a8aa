/*
 * Extends BaseHeaderAdapter, which holds data and the optional header, and supplies only the row
 * view and a holder that binds one MassageItem into the shared item_massage layout. Taps go to a
 * single listener that the screen sets; until it is set, taps do nothing.
 */
package com.selrerel.party.building.massage.adapter

import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.ApprovalMassageList
import com.selrerel.util.DateUtil

/**
 * Rows of the work notices awaiting my approval: title and date. A tap reports the row, its
 * work_information_id and its ischeck.
 */
class ApprovalMassageAdapter(lists: List<ApprovalMassageList.MassageItem>?, header: View?) :
        BaseHeaderAdapter<ApprovalMassageList.MassageItem>(lists, header) {

    /**
     * Read when a row is tapped, not when it is bound, so a listener set after binding still
     * receives taps.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * attachToRoot is false because the list itself adds the row; the parent is passed only for
     * its layout params.
     */
    override fun inflate(parent: ViewGroup?, viewType: Int): View =
            LayoutInflater.from(parent?.context).inflate(R.layout.item_massage, parent, false)

    override fun holder(view: View?, viewType: Int): BaseViewHolder = ApprovalMassageHolder(view)

    private inner class ApprovalMassageHolder(view: View?) : BaseViewHolder(view) {

        override fun onBindViewHolder(position: Int) {
            // The click lambda below captures this position and item, so a tap reports what the
            // row held at its last bind.
            val item = data[position]
            itemView?.apply {
                // 点击事件
                setOnClickListener { listener?.onItem(position, item.work_information_id, item.ischeck) }
                // 标题
                findViewById<AppCompatTextView>(R.id.item_massage_title).text = item.title
                // The shared layout's content line is hidden because these rows have no summary.
                findViewById<AppCompatTextView>(R.id.item_massage_content).visibility = View.GONE
                // 时间
                findViewById<AppCompatTextView>(R.id.item_massage_time).text = DateUtil.formatShortDate(item.create_time)
            }
        }

    }

    interface OnItemClickListener {
        /**
         * ischeck is passed on as the row holds it; the adapter gives it no meaning and leaves the
         * choice to the listener.
         */
        fun onItem(position: Int, work_information_id: Int, ischeck: Int)
    }

}
