/*
 * Binds organisation items into list rows through BaseHeaderAdapter, which also takes an optional
 * header view. Each row shows only organiz_name. A tap passes organiz_code and organiz_name to the
 * listener's openDetail, so the receiver gets both the key and a title without looking the item up
 * again. Until setOnItemClickListener is called, taps do nothing.
 */
package com.selrerel.party.building.home.adapter

import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.AllyItem

/**
 * Organisation rows (alliance, basic and member organisations): the organisation name. A tap
 * reports the organisation's code and name.
 */
class OrganizeManagerAdapter(lists: List<AllyItem>?, header: View?) :
        BaseHeaderAdapter<AllyItem>(lists, header) {

    /**
     * Null until set; the tap lambda reads it at click time.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * attachToRoot is false, since RecyclerView attaches the row itself.
     */
    override fun inflate(parent: ViewGroup?, viewType: Int): View =
            LayoutInflater.from(parent?.context).inflate(R.layout.item_organize_manager, parent, false)

    override fun holder(view: View?, viewType: Int): BaseViewHolder = OrganizeManagerHolder(view)

    private inner class OrganizeManagerHolder(view: View?) : BaseViewHolder(view) {

        override fun onBindViewHolder(position: Int) {
            val item = data[position]
            // The name serves as both the row text and the title passed to openDetail.
            itemView?.apply {
                // 点击事件
                setOnClickListener { listener?.openDetail(item.organiz_code, item.organiz_name) }
                // 组织名称
                findViewById<AppCompatTextView>(R.id.item_organize_manager_name).text = item.organiz_name
            }
        }

    }

    /**
     * organiz_code identifies the tapped organisation, and title is its organiz_name.
     */
    interface OnItemClickListener {
        fun openDetail(organiz_code: String, title: String)
    }

}
