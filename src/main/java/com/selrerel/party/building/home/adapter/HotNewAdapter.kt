/*
 * Lists articles under an optional header view. Each row shows a title, a view count prefixed with
 * 看过 and a short creation date. A tap reports the article's id, not the row position, to the
 * listener.
 */
package com.selrerel.party.building.home.adapter

import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.ArticleList
import com.selrerel.party.building.util.setTextLeft
import com.selrerel.util.DateUtil

class HotNewAdapter(lists: List<ArticleList.ArticleItem>?, header: View?) :
        BaseHeaderAdapter<ArticleList.ArticleItem>(lists, header) {

    var listener: OnItemClickListener? = null

    /**
     * While true, the row at position 0 sets its title through setTextLeft instead of as plain
     * text; set it to false to make that row set its title like the others.
     */
    var isTop = true

    override fun inflate(parent: ViewGroup?, viewType: Int): View =
            LayoutInflater.from(parent?.context).inflate(R.layout.item_hot_new, parent, false)

    override fun holder(view: View?, viewType: Int): BaseViewHolder = HotNewHolder(view)

    private inner class HotNewHolder(view: View?) : BaseViewHolder(view) {

        override fun onBindViewHolder(position: Int) {
            val article = data[position]
            itemView?.apply {
                // 点击事件
                setOnClickListener { listener?.onItem(article.article_id) }

                if (position == 0 && isTop) {
                    // 标题
                    findViewById<AppCompatTextView>(R.id.item_hot_new_title)
                            .setTextLeft(article.title)
                } else {
                    // Both branches set the title, so a reused row never keeps the previous row's
                    // title.
                    findViewById<AppCompatTextView>(R.id.item_hot_new_title).text = article.title
                }

                // 查看数量
                findViewById<AppCompatTextView>(R.id.item_hot_new_see).text = "看过${article.browse_number}"
                // create_time is passed to DateUtil.formatShortDate exactly as it comes from the
                // item.
                findViewById<AppCompatTextView>(R.id.item_hot_new_time).text = DateUtil.formatShortDate(article.create_time)
            }
        }

    }

    interface OnItemClickListener {
        fun onItem(article_id: Int)
    }

}
