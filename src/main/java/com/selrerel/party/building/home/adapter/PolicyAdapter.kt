/*
 * Binds article items into rows of the item_policy layout below an optional header view passed to
 * BaseHeaderAdapter. inflate builds each row, holder wraps it in PolicyHolder, and
 * onBindViewHolder fills the image, title and short date from the item at the bound position in
 * data. The isShowImg switch and the item's own images field together decide whether a picture
 * appears. listener receives the article_id of a tapped row.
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

class PolicyAdapter(lists: List<ArticleList.ArticleItem>?,
                    header: View?) : BaseHeaderAdapter<ArticleList.ArticleItem>(lists, header) {
    /**
     * Applies to every row at bind time; false hides images even for items that have one.
     */
    var isShowImg = true
    var listener: OnItemClickListener? = null

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return PolicyHolder(view)
    }

    override fun inflate(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_policy, parent, false)
    }

    private inner class PolicyHolder(view: View?) : BaseViewHolder(view) {
        override fun onBindViewHolder(position: Int) {
            val item = data[position]
            itemView?.let { itemView ->
                itemView.setOnClickListener { listener?.onItem(item.article_id) }
                // There are three cases. Null or empty images hides the view. Images with
                // isShowImg true shows and loads it. Images with isShowImg false hides it. For
                // example, empty images with isShowImg true still gives GONE.
                if (item.images.isNullOrEmpty()) {
                    itemView.findViewById<AppCompatImageView>(R.id.item_policy_img).visibility = View.GONE
                } else if (isShowImg) {
                    // Set back to VISIBLE because this holder may have been bound earlier through
                    // one of the GONE branches.
                    itemView.findViewById<AppCompatImageView>(R.id.item_policy_img).visibility = View.VISIBLE
                    itemView.findViewById<AppCompatImageView>(R.id.item_policy_img)
                            .displayImage(item.images, R.drawable.icon_article_img)
                } else {
                    itemView.findViewById<AppCompatImageView>(R.id.item_policy_img).visibility = View.GONE
                }
                itemView.findViewById<AppCompatTextView>(R.id.item_policy_title).text = item.title
                itemView.findViewById<AppCompatTextView>(R.id.item_policy_time).text = DateUtil.formatShortDate(item.create_time)
            }
        }
    }

    interface OnItemClickListener {
        fun onItem(article_id: Int)
    }
}
