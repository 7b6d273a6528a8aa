/*
 * Binds system-message items into rows of the item_massage layout. BaseHeaderAdapter supplies the
 * data and calls inflate and holder, and each SystemMassageHolder fills the title, content and
 * formatted date for its position. A tap passes the position and item to the listener set through
 * setOnItemClickListener; until one is set, taps do nothing.
 */
package com.selrerel.party.building.massage.adapter

import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.SystemMassageList
import com.selrerel.util.DateUtil

/**
 * System message rows: title, content and date. A tap is reported to the listener, whose handler
 * does nothing unless it is overridden.
 */
class SystemMassageAdapter(lists: List<SystemMassageList.MassageItem>?, header: View?) :
        BaseHeaderAdapter<SystemMassageList.MassageItem>(lists, header) {

    /**
     * Null until setOnItemClickListener is called. The click lambda reads it at tap time, so a
     * listener set after binding still gets taps on rows already bound.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun inflate(parent: ViewGroup?, viewType: Int): View =
            LayoutInflater.from(parent?.context).inflate(R.layout.item_massage, parent, false)

    override fun holder(view: View?, viewType: Int): BaseViewHolder = SystemMassageHolder(view)

    private inner class SystemMassageHolder(view: View?) : BaseViewHolder(view) {

        override fun onBindViewHolder(position: Int) {
            val item = data[position]
            itemView?.apply {
                // 点击事件
                setOnClickListener { listener?.onItem(position, item) }
                // 标题
                findViewById<AppCompatTextView>(R.id.item_massage_title).text = item.title
                // 内容
                findViewById<AppCompatTextView>(R.id.item_massage_content).apply {
                    text = item.content
                    // GONE also removes the space the content would take, so a null or empty
                    // content leaves a row with only the title and date.
                    visibility = if (item.content.isNullOrEmpty()) View.GONE else View.VISIBLE
                }
                // 时间
                findViewById<AppCompatTextView>(R.id.item_massage_time).text = DateUtil.formatShortDate(item.create_time)
            }
        }

    }

    interface OnItemClickListener {
        fun onItem(position: Int, item: SystemMassageList.MassageItem) {}
    }

}
