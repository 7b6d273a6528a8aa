/*
 * Binds education-video items into list rows through BaseHeaderAdapter, which also takes an
 * optional header view. inflate and holder supply the row view and its holder. EduVideoHolder
 * fills in the cover, the title and the play count, and passes a tap on the row to the listener.
 * The listener is set through setOnItemClickListener, and until then taps are ignored.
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
import com.selrerel.party.building.bean.EduVideoList
import com.selrerel.party.building.manager.displayImage

/**
 * Education video rows (video list and the related videos of a video): cover, title and play
 * count. A tap reports the video's article_id.
 */
class EduVideoAdapter(lists: List<EduVideoList.EduVideoItem>?, header: View?) :
        BaseHeaderAdapter<EduVideoList.EduVideoItem>(lists, header) {

    /**
     * Null until set, and read at tap time, so a listener set after binding still receives taps.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * attachToRoot is false, because RecyclerView attaches the row itself.
     */
    override fun inflate(parent: ViewGroup?, viewType: Int): View =
            LayoutInflater.from(parent?.context).inflate(R.layout.item_edu_video, parent, false)

    override fun holder(view: View?, viewType: Int): BaseViewHolder = EduVideoHolder(view)

    private inner class EduVideoHolder(view: View?) : BaseViewHolder(view) {

        override fun onBindViewHolder(position: Int) {
            val item = data[position]
            // The cover view is never hidden, so a row always keeps its image slot. The play count
            // is browse_number followed by 次播放, built in code rather than taken from a resource; a
            // count of 12 shows as "12次播放".
            itemView?.apply {
                // 点击事件
                setOnClickListener { listener?.onItem(item.article_id) }
                // 封面
                findViewById<AppCompatImageView>(R.id.item_edu_video_img)
                        .displayImage(item.images, R.drawable.icon_article_img)
                // 标题
                findViewById<AppCompatTextView>(R.id.item_edu_video_title).text = item.title
                // 播放次数
                findViewById<AppCompatTextView>(R.id.item_edu_video_count).text = "${item.browse_number}次播放"
            }
        }

    }

    /**
     * Receives the article_id of the tapped video row.
     */
    interface OnItemClickListener {
        fun onItem(articleId: Int)
    }

}
