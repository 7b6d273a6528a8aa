/*
 * Binds Menu.MenuItem.MenuChild.MenuMore entries into item_example cards under an optional header
 * view, through BaseHeaderAdapter's inflate and holder hooks. Each card shows menu_name, with a
 * worker icon and a background picked by position. A tap reports the card's entry to the listener
 * set at that moment, and with none set the tap does nothing.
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

class WorkerClassifyAdapter(lists: List<Menu.MenuItem.MenuChild.MenuMore>?, header: View?) : BaseHeaderAdapter<Menu.MenuItem.MenuChild.MenuMore>(lists, header) {
    /**
     * Indexed by position together with iconRes. Both hold three entries; a fourth item starts
     * them over.
     */
    private val bgRes = listOf(R.drawable.bg_transition_red, R.drawable.bg_transition_yelow, R.drawable.bg_transition_blue)

    private val iconRes = listOf(R.drawable.icon_worker_1, R.drawable.icon_worker_2, R.drawable.icon_worker_3)

    /**
     * Read at click time rather than at bind time, so setting or replacing it later also affects
     * rows already bound.
     */
    var listener: OnItemClickListener? = null

    override fun inflate(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(parent?.context).inflate(R.layout.item_example, parent, false)
    }

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return WorkerClassifyHolder(view)
    }

    interface OnItemClickListener {
        fun onItem(item: Menu.MenuItem.MenuChild.MenuMore)
    }

    private inner class WorkerClassifyHolder(itemView: View?) : BaseViewHolder(itemView) {
        override fun onBindViewHolder(position: Int) {
            val item = data[position]
            itemView?.run {
                // Captures item so each card reports its own entry.
                setOnClickListener { listener?.onItem(item) }
                findViewById<AppCompatTextView>(R.id.item_example_title).text = item.menu_name
                findViewById<AppCompatImageView>(R.id.item_example_img).setImageResource(iconRes[position % iconRes.size])
                // The background goes on the whole item_example layout, not on the title as in
                // SynthesisAdapter. Position 5 gives 5 % 3 = 2, so bg_transition_blue with
                // icon_worker_3.
                findViewById<ConstraintLayout>(R.id.item_example).setBackgroundResource(bgRes[position % bgRes.size])
            }
        }

    }


}
