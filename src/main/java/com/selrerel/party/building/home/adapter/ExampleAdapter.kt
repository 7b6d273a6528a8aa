/*
 * Lists menu entries as colored cards under an optional header view. Each row shows the entry's
 * menu_name, takes a background and an icon chosen by its position, and reports that position to
 * the listener when tapped.
 */
package com.selrerel.party.building.home.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Menu

class ExampleAdapter(lists: List<Menu.MenuItem.MenuChild.MenuMore>?, header: View?) :
        BaseHeaderAdapter<Menu.MenuItem.MenuChild.MenuMore>(lists, header) {

    /**
     * Read when a row is tapped, not when it is bound, so it can be set or replaced after the rows
     * are shown; while it is null, taps do nothing.
     */
    var listener: OnItemClickListener? = null

    /**
     * bgRes and iconRes are both picked by row position and hold three entries each; a fourth row
     * starts them over.
     */
    private val bgRes =
            listOf(R.drawable.bg_transition_yelow, R.drawable.bg_transition_red, R.drawable.bg_transition_blue)

    private val iconRes = listOf(R.drawable.icon_organize, R.drawable.icon_unit, R.drawable.icon_instructor)

    override fun inflate(parent: ViewGroup?, viewType: Int): View =
            LayoutInflater.from(parent?.context).inflate(R.layout.item_example, parent, false)

    override fun holder(view: View?, viewType: Int): BaseViewHolder = ExampleHolder(view)

    private inner class ExampleHolder(view: View?) : BaseViewHolder(view) {

        // Example: position 4 gives 4 % 3 = 1, so that row gets bg_transition_red and icon_unit,
        // while position 0 or 3 gets the yellow background with icon_organize.
        override fun onBindViewHolder(position: Int) {
            val menuMore = data[position]
            itemView?.apply {
                // 点击事件
                setOnClickListener { listener?.onItem(position) }
                // 标题
                findViewById<AppCompatTextView>(R.id.item_example_title).text = menuMore.menu_name
                // 背景
                findViewById<ConstraintLayout>(R.id.item_example).setBackgroundResource(bgRes[position % bgRes.size])
                // 图标
                findViewById<AppCompatImageView>(R.id.item_example_img).setImageResource(iconRes[position % iconRes.size])
            }
        }

    }

    /**
     * Receives the row position used when binding, not an item id, so the caller looks up the
     * entry in its own list.
     */
    interface OnItemClickListener {
        fun onItem(position: Int)
    }

}
