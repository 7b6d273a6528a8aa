/*
 * Binds work items to rows from item_work_info, showing the first image of a comma-separated list,
 * the title, a short creation date and the state text, and reports row clicks to an optional
 * listener. Two settings steer this: type_id, and the organisation code read through a Preference
 * delegate. The click flag combines that code's length with the item's ischeck. type_id is read
 * when a row is bound and again when it is clicked, so changing it changes click results at once
 * but shown views only after rebinding.
 */
package com.selrerel.party.building.work.adapter

import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.WorkList
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.manager.displayImage
import com.selrerel.util.DateUtil

class WorkAdapter(lists: List<WorkList.WorkItem>?
                  , header: View?)
    : BaseHeaderAdapter<WorkList.WorkItem>(lists, header) {

    /**
     * Each access calls the delegate's getter with an empty default, so the click handler reads it
     * at click time rather than bind time.
     */
    val organiz_code: String by Preference(Preference.preferenceName, Preference.organiz_code, "")

    interface OnItemClickListener {
        fun onItem(work_information_id: Int, ischeck: Boolean)
    }

    var listener: OnItemClickListener? = null

    // 1 shows the read count, 2 enables the check flag on click
    var type_id: Int = 1

    override fun inflate(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_work_info, parent, false)
    }

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return WorkHolder(view)
    }

    private inner class WorkHolder(itemView: View?)
        : BaseViewHolder(itemView) {
        override fun onBindViewHolder(position: Int) {
            val item = data[position]

            itemView?.run {
                // The listener is read when the row is clicked, so one set after binding still
                // applies; with no listener the click does nothing.
                setOnClickListener {
                    listener?.run{
                        // With type_id 2, ischeck 1 and a six-character code gives true, as does
                        // ischeck 2 with a three-character code; ischeck 1 with a three-character
                        // code gives false. && binds tighter than ||, so each pair is tested as a
                        // unit.
                        val ischeck =
                                if (type_id == 2){
                                    (item.ischeck == 1 && organiz_code.length == 6 || item.ischeck == 2 && organiz_code.length == 3)
                                }else{
                                    false
                                }
                        onItem(item.work_information_id, ischeck)
                    }
                }

                findViewById<AppCompatImageView>(R.id.item_work_info_img).apply {
                    // Splitting "a.jpg,b.jpg" loads a.jpg; an empty string still yields one
                    // element, so index 0 does not throw.
                    this.displayImage(item.images.split(",")[0], R.drawable.icon_article_img)
                }

                findViewById<AppCompatTextView>(R.id.item_work_info_title).apply {
                    text = item.title
                }

                findViewById<AppCompatTextView>(R.id.item_work_info_time).apply {
                    text = DateUtil.formatShortDate(item.create_time)
                }

                findViewById<AppCompatTextView>(R.id.item_work_info_state).apply {
                    text = item.state
                }

                // The colour is set in both branches so a reused row does not keep green from an
                // earlier ischeck 3 item.
                if (item.ischeck == 3){
                    findViewById<AppCompatTextView>(R.id.item_work_info_state).apply {
                        setTextColor(resources.getColor(R.color.bg_green))
                    }
                }else{
                    findViewById<AppCompatTextView>(R.id.item_work_info_state).apply {
                        setTextColor(resources.getColor(R.color.colorPrimary))
                    }
                }

                // With type_id 1 the count view is shown and, for ischeck 3, gets browse_number
                // after a fixed prefix (cleared otherwise); any other type_id hides it.
                if (type_id == 1){
                    findViewById<AppCompatTextView>(R.id.item_work_info_red).apply {
                        visibility = View.VISIBLE
                        text = if (item.ischeck == 3) "已读${item.browse_number}" else ""
                    }
                }else{
                    findViewById<AppCompatTextView>(R.id.item_work_info_red).apply {
                        visibility = View.GONE
                    }
                }
            }
        }
    }

}
