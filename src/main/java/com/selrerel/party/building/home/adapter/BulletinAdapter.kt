/*
 * Binds article items into list rows through BaseHeaderAdapter, which also takes an optional
 * header view. inflate and holder supply the row view and its holder.
 * BulletinHolder.onBindViewHolder fills in the title, the short date and an image that can be
 * absent, and reports a tap as the row's article_id. Taps go to the listener given to
 * setOnItemClickListener. Until one is set, they do nothing.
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
 * Article rows of a home menu tab (BulletinFragment): title, date and, when the article has one,
 * its image. Uses the policy row layout.
 */
class BulletinAdapter(lists: List<ArticleList.ArticleItem>?, header: View?) :
        BaseHeaderAdapter<ArticleList.ArticleItem>(lists, header) {

    /**
     * Null until setOnItemClickListener is called; while it is null, a tap reaches no one.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * attachToRoot is false, so the row comes back unattached and the RecyclerView attaches it
     * itself.
     */
    override fun inflate(parent: ViewGroup?, viewType: Int): View =
            LayoutInflater.from(parent?.context).inflate(R.layout.item_policy, parent, false)

    override fun holder(view: View?, viewType: Int): BaseViewHolder = BulletinHolder(view)

    private inner class BulletinHolder(view: View?) : BaseViewHolder(view) {

        override fun onBindViewHolder(position: Int) {
            val item = data[position]
            // The click lambda reads listener when the tap happens, not at bind time. A listener
            // set after the rows were bound still gets the taps.
            itemView?.apply {
                // 点击事件
                setOnClickListener { listener?.onItem(item.article_id) }
                // 图片: hidden for an article without one; set back to VISIBLE for a recycled row
                val img = findViewById<AppCompatImageView>(R.id.item_policy_img)
                // Both branches set visibility because a recycled row may arrive hidden from an
                // earlier article that had no image.
                if (item.images.isNullOrEmpty()) {
                    img.visibility = View.GONE
                } else {
                    img.visibility = View.VISIBLE
                    img.displayImage(item.images, R.drawable.icon_article_img)
                }
                // 标题
                findViewById<AppCompatTextView>(R.id.item_policy_title).text = item.title
                // 时间
                findViewById<AppCompatTextView>(R.id.item_policy_time).text = DateUtil.formatShortDate(item.create_time)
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
