/*
 * Binds article items into list rows through BaseHeaderAdapter, which also takes an optional
 * header view. Each row shows an image, a title and a short date. Unlike BulletinAdapter, the
 * image view is always visible. A tap reports the item's article_id to the listener set through
 * setOnItemClickListener; with no listener set, nothing happens.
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

/**
 * Article rows of a party-style tab (PartyStyleClassifyFragment): image, title and date. Uses the
 * movement-notice row layout.
 */
class PartyStyleAdapter(lists: List<ArticleList.ArticleItem>?, header: View?) :
        BaseHeaderAdapter<ArticleList.ArticleItem>(lists, header) {

    /**
     * Null until set, and read when the tap happens rather than at bind time.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * attachToRoot is false, so RecyclerView attaches the row.
     */
    override fun inflate(parent: ViewGroup?, viewType: Int): View =
            LayoutInflater.from(parent?.context).inflate(R.layout.item_movement_notice, parent, false)

    override fun holder(view: View?, viewType: Int): BaseViewHolder = PartyStyleHolder(view)

    private inner class PartyStyleHolder(view: View?) : BaseViewHolder(view) {

        override fun onBindViewHolder(position: Int) {
            val item = data[position]
            // The image view stays visible even when images is empty, so rows always keep the same
            // layout.
            itemView?.apply {
                // 点击事件
                setOnClickListener { listener?.onItem(item.article_id) }
                // 图片
                findViewById<AppCompatImageView>(R.id.item_movement_notice_img)
                        .displayImage(item.images, R.drawable.icon_article_img)
                // 标题
                findViewById<AppCompatTextView>(R.id.item_movement_notice_title).text = item.title
                // 时间
                findViewById<AppCompatTextView>(R.id.item_movement_notice_time).text = DateUtil.formatShortDate(item.create_time)
            }
        }

    }

    /**
     * Receives the article_id of the tapped row.
     */
    interface OnItemClickListener {
        fun onItem(articleId: Int)
    }

}
