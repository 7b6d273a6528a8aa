/*
 * Binds article items into rows of the item_movement_notice layout below an optional header view,
 * and both are passed on to BaseHeaderAdapter. inflate builds each row view, and holder wraps it
 * in MovementNoticeHolder, whose onBindViewHolder fills the row from data at the given position.
 * Two settings shared by all rows steer binding: menu_id decides whether the image is shown, and
 * listener receives the article_id of a tapped row.
 */
package com.selrerel.party.building.home.adapter

import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.ArticleList
import com.selrerel.party.building.manager.displayImage
import com.selrerel.util.DateUtil

class MovementNoticeAdapter(lists: List<ArticleList.ArticleItem>?,
                            header: View?) : BaseHeaderAdapter<ArticleList.ArticleItem>(lists, header) {
    /**
     * Read on every bind, so it should be set before rows are bound; the default 0 takes the
     * image-loading branch.
     */
    var menu_id = 0
    /**
     * When null, row taps do nothing because of the safe call in the click handler.
     */
    var listener: OnItemClickListener? = null

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return MovementNoticeHolder(view)
    }

    override fun inflate(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_movement_notice, parent, false)
    }

    private inner class MovementNoticeHolder(view: View?) : BaseViewHolder(view) {
        override fun onBindViewHolder(position: Int) {
            // Indexes data directly with position; the captured item lets the click handler report
            // this row's article_id.
            val item = data[position]
            itemView?.let { itemView ->
                itemView.setOnClickListener { listener?.onItem(item.article_id) }
                // Items of menu 12 are shown without an image
                if (menu_id == 12) {
                    itemView.findViewById<AppCompatImageView>(R.id.item_movement_notice_img).visibility = View.GONE
                } else {
                    itemView.findViewById<AppCompatImageView>(R.id.item_movement_notice_img)
                            .displayImage(item.images, R.drawable.icon_article_img)
                }
                itemView.findViewById<AppCompatTextView>(R.id.item_movement_notice_title).text = item.title
                itemView.findViewById<AppCompatTextView>(R.id.item_movement_notice_time).text = DateUtil.formatShortDate(item.create_time)
            }
        }
    }

    /**
     * Callback for row taps, handed only the article_id of the bound item.
     */
    interface OnItemClickListener {
        fun onItem(article_id: Int)
    }
}
