/*
 * Shows a list of strings as item_data_chart rows, each with the string as its name and a
 * background picked from bgRes by row position, and reports taps to an optional listener. The data
 * list and header handling come from BaseHeaderAdapter, so this class only inflates and binds the
 * rows.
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

class DataChartAdapter(lists: List<String>?, header: View?) : BaseHeaderAdapter<String>(lists, header) {
    /**
     * Row backgrounds are chosen by position: row 0 uses the first drawable and row 1 uses the
     * second.
     */
    val bgRes = mutableListOf<Int>(R.drawable.bg_data_chart_1, R.drawable.bg_data_chart_2)

    var listener: OnItemClickListener? = null

    override fun inflate(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(parent?.context).inflate(R.layout.item_data_chart, parent, false)
    }

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return DataChartHolder(view)
    }

    interface OnItemClickListener {
        fun onItem(item: String, position:Int)
    }

    private inner class DataChartHolder(itemView: View?) : BaseViewHolder(itemView) {

        override fun onBindViewHolder(position: Int) {
            val item = data[position]
            itemView?.run {
                setOnClickListener {
                    // The listener is read when the tap happens, not when the row is bound, so a
                    // listener set after binding still receives taps.
                    listener?.onItem(item,position)
                }
                val name = findViewById<AppCompatTextView>(R.id.item_data_chart_name)
                name.text = item
                findViewById<AppCompatImageView>(R.id.item_data_chart_img).setBackgroundResource(bgRes[position])
            }
        }

    }
}
