/*
 * Binds committee members to list rows under an optional header view. BaseHeaderAdapter holds the
 * data list, and each CommitteeHolder fills one item_committee row with a photo, a name and a
 * branch name.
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
import com.selrerel.party.building.bean.CommitteeList
import com.selrerel.party.building.manager.displayImage

class CommitteeAdapter(lists: List<CommitteeList.CommitteeItem>?, header: View?) :
        BaseHeaderAdapter<CommitteeList.CommitteeItem>(lists, header) {

    override fun inflate(parent: ViewGroup?, viewType: Int): View =
            LayoutInflater.from(parent?.context).inflate(R.layout.item_committee, parent, false)

    override fun holder(view: View?, viewType: Int): BaseViewHolder = CommitteeHolder(view)

    private inner class CommitteeHolder(view: View?) : BaseViewHolder(view) {

        override fun onBindViewHolder(position: Int) {
            // The position is used directly as an index into data, so it has to count data items
            // only, not a row position that includes the header.
            val committeeItem = data[position]
            // itemView is nullable here; when it is null, nothing is bound for that position.
            itemView?.apply {
                // 头像
                findViewById<AppCompatImageView>(R.id.item_committee_img)
                        .displayImage(committeeItem.headimg, R.drawable.icon_head_img)
                // 姓名
                findViewById<AppCompatTextView>(R.id.item_committee_name)
                        .text = committeeItem.realname
                // 所属支部
                findViewById<AppCompatTextView>(R.id.item_committee_organize)
                        .text = committeeItem.organiz_name
            }
        }

    }

}
