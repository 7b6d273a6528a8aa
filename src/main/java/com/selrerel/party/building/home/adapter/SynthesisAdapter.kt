/*
 * Binds a list of Menu.MenuItem.MenuChild.MenuMore entries into item_synthesis rows under an
 * optional header view, through the inflate and holder hooks of BaseHeaderAdapter. Each row shows
 * the entry's menu_name on a background, with an icon, both picked by row position. Every row
 * except the last shows a down arrow. Taps go to whatever OnItemClickListener is in listener at
 * the moment of the tap, so it can be assigned after the adapter is built.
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
import com.selrerel.party.building.bean.Menu

class SynthesisAdapter(lists: List<Menu.MenuItem.MenuChild.MenuMore>?, header: View?) : BaseHeaderAdapter<Menu.MenuItem.MenuChild.MenuMore>(lists, header) {
    override fun inflate(parent: ViewGroup?, viewType: Int): View {
        // Passing false returns the row unattached, leaving the parent to attach it.
        return LayoutInflater.from(parent?.context).inflate(R.layout.item_synthesis, parent, false)
    }

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return SynthesisHolder(view)
    }

    /**
     * Indexed by position together with iconRes, so entry i pairs a background with icon i. Both
     * hold three entries; a fourth item starts them over.
     */
    private val bgRes = listOf(R.drawable.bg_transition_red, R.drawable.bg_transition_yelow, R.drawable.bg_transition_blue)

    private val iconRes = listOf(R.drawable.icon_detail, R.drawable.icon_institution, R.drawable.icon_contact_way)

    var listener: OnItemClickListener? = null


    private inner class SynthesisHolder(itemView: View?) : BaseViewHolder(itemView) {
        override fun onBindViewHolder(position: Int) {
            // The entry is captured here so the click lambda reports the entry bound at this
            // position.
            val item = data[position]
            itemView?.run {
                setOnClickListener {
                    listener?.onItem(item)
                }
                findViewById<AppCompatTextView>(R.id.item_synthesis_title).text = item.menu_name
                // Position 4 gives 4 % 3 = 1, so bg_transition_yelow, paired with icon_institution
                // on the next line.
                findViewById<AppCompatTextView>(R.id.item_synthesis_title).setBackgroundResource(bgRes[position % bgRes.size])
                findViewById<AppCompatImageView>(R.id.item_synthesis_img).setImageResource(iconRes[position % iconRes.size])
                // The last item hides its down arrow
                if (position == data.size-1){
                    findViewById<AppCompatImageView>(R.id.item_synthesis_down).visibility=View.GONE
                }else{
                    // Setting VISIBLE again matters because row views are reused: a view that once
                    // held the last item would otherwise keep its arrow hidden.
                    findViewById<AppCompatImageView>(R.id.item_synthesis_down).visibility=View.VISIBLE
                }
            }


        }

    }

    /**
     * Receives the entry bound to the tapped row.
     */
    interface OnItemClickListener {
        fun onItem(item: Menu.MenuItem.MenuChild.MenuMore)
    }
}
