/*
 * Shows a list of label strings, each with a background drawable picked by its position from a
 * list fixed at construction by type_id.
 */
package com.selrerel.party.building.work.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import kotlinx.android.synthetic.main.item_payment_classify_tag.view.*

class PaymentTagAdapter(lists: List<String>?, header: View?, var type_id: Int = 0) : BaseHeaderAdapter<String>(lists, header) {

    // Built once from the constructor's type_id, so later changes to the var type_id do not
    // rebuild it. Its length must be at least the number of labels, matching
    // PaymentClassifyAdapter's lists of 3, 2, 1 or 2 entries.
    private val bgRes = when (type_id) {
        0 -> mutableListOf(R.drawable.bg_payment_tag_1, R.drawable.bg_payment_tag_2, R.drawable.bg_payment_tag_3)
        1 -> mutableListOf(R.drawable.bg_payment_tag_1, R.drawable.bg_payment_tag_2)
        2 -> mutableListOf(R.drawable.bg_payment_tag_2)
        else -> mutableListOf(R.drawable.bg_payment_tag_2, R.drawable.bg_payment_tag_3)
    }

    override fun inflate(parent: ViewGroup?, viewType: Int): View =
            LayoutInflater.from(parent?.context).inflate(R.layout.item_payment_classify_tag, parent, false)

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return PaymentTagHolder(view)
    }

    private inner class PaymentTagHolder(v: View?) : BaseViewHolder(v) {
        override fun onBindViewHolder(position: Int) {

            val tag = data[position]
            itemView?.apply {
                itemView.item_payment_classify_tag_name.text = tag
                // position indexes bgRes directly; for example, type_id 1 gives position 1 the
                // bg_payment_tag_2 background.
                itemView.item_payment_classify_tag_name.setBackgroundResource(bgRes[position])
            }

        }
    }
}
