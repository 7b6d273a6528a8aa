/*
 * Shows each item awaiting audit in the shared item_massage layout, which BaseHeaderAdapter's data
 * and optional header feed. A tap goes to the one listener the screen sets; with none set it is
 * ignored.
 */
package com.selrerel.party.building.massage.adapter

import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.AuditMassageList
import com.selrerel.util.DateUtil

/**
 * Rows of the items awaiting audit: title and date. A tap reports the row and its article_id.
 */
class AuditMassageAdapter(lists: List<AuditMassageList.MassageItem>?, header: View?) :
        BaseHeaderAdapter<AuditMassageList.MassageItem>(lists, header) {

    /**
     * Looked up when the row is tapped, so a listener set after the rows are bound still works.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * The row is inflated against the parent for its layout params but not attached; the list
     * attaches it.
     */
    override fun inflate(parent: ViewGroup?, viewType: Int): View =
            LayoutInflater.from(parent?.context).inflate(R.layout.item_massage, parent, false)

    override fun holder(view: View?, viewType: Int): BaseViewHolder = AuditMassageHolder(view)

    private inner class AuditMassageHolder(view: View?) : BaseViewHolder(view) {

        override fun onBindViewHolder(position: Int) {
            // The position and item are captured by the click lambda, so a tap reports what was
            // bound last.
            val item = data[position]
            itemView?.apply {
                // 点击事件
                setOnClickListener { listener?.onItem(position, item.article_id) }
                // 标题
                findViewById<AppCompatTextView>(R.id.item_massage_title).text = item.title
                // The summary line of the shared layout is hidden; audit rows show only title and
                // date.
                findViewById<AppCompatTextView>(R.id.item_massage_content).visibility = View.GONE
                // 时间
                findViewById<AppCompatTextView>(R.id.item_massage_time).text = DateUtil.formatShortDate(item.create_time)
            }
        }

    }

    interface OnItemClickListener {
        /**
         * Only the article_id goes out, not the whole item; the listener looks up anything else it
         * needs.
         */
        fun onItem(position: Int, article_id: Int)
    }

}
