/*
 * Binds search results into the home article row layout and passes the whole tapped item to one
 * listener, unlike the notice adapters, which pass ids. BaseHeaderAdapter holds data and the
 * optional header; this class only supplies the row view and its holder.
 */
package com.selrerel.party.building.massage.adapter

import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.SearchList
import com.selrerel.util.DateUtil

/**
 * Search results, laid out like the home article rows: title, views and date. A tap reports the
 * row and its item.
 */
class SearchAdapter(lists: List<SearchList.SearchItem>?, header: View?) :
        BaseHeaderAdapter<SearchList.SearchItem>(lists, header) {

    /**
     * Read at tap time, so setting it after binding still takes effect; while it is null, taps are
     * ignored.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Reuses item_hot_new, so a change to that layout's view ids also affects the home rows.
     */
    override fun inflate(parent: ViewGroup?, viewType: Int): View =
            LayoutInflater.from(parent?.context).inflate(R.layout.item_hot_new, parent, false)

    override fun holder(view: View?, viewType: Int): BaseViewHolder = SearchHolder(view)

    private inner class SearchHolder(view: View?) : BaseViewHolder(view) {

        override fun onBindViewHolder(position: Int) {
            // The lambda below keeps this item, so the listener gets the object bound last, not a
            // lookup at tap time.
            val item = data[position]
            // The view count is shown as "看过" followed by browse_number, for example "看过12" for 12
            // views.
            itemView?.apply {
                // 点击事件
                setOnClickListener { listener?.onItem(position, item) }
                // 标题
                findViewById<AppCompatTextView>(R.id.item_hot_new_title).text = item.title
                // 查看数量
                findViewById<AppCompatTextView>(R.id.item_hot_new_see).text = "看过${item.browse_number}"
                // 时间
                findViewById<AppCompatTextView>(R.id.item_hot_new_time).text = DateUtil.formatShortDate(item.create_time)
            }
        }

    }

    interface OnItemClickListener {
        /**
         * The whole SearchItem is passed, so the listener can open the result without another
         * lookup.
         */
        fun onItem(position: Int, item: SearchList.SearchItem)
    }

}
