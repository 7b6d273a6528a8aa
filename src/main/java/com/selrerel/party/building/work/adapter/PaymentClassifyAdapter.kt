/*
 * Binds one row per PaymentList.PaymentItem. Each row shows the organization name, a
 * first-or-later line image, an optional notice entry, and a horizontal nested list of count
 * labels drawn by PaymentTagAdapter. Row and notice clicks go to the caller through listener.
 * type_id and menu_id are read at bind time, so a change to either reaches only rows bound
 * afterwards.
 */
package com.selrerel.party.building.work.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.PaymentList
import com.selrerel.party.building.manager.isNotReadOnly
import kotlinx.android.synthetic.main.item_payment_classify.view.*

class PaymentClassifyAdapter(lists: List<PaymentList.PaymentItem>?, header: View?) : BaseHeaderAdapter<PaymentList.PaymentItem>(lists, header) {

    // Nullable; while it is unset, row and notice clicks do nothing.
    var listener: PaymentClassifyAdapter.OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItem(item: PaymentList.PaymentItem)
        fun onNotice(item: PaymentList.PaymentItem)
    }

    // Chooses the labels for each row and is passed on to PaymentTagAdapter, whose background list
    // must have at least as many entries as labels for the same value.
    var type_id: Int = 0
    var menu_id: Int = 0

    override fun inflate(parent: ViewGroup?, viewType: Int): View =
            LayoutInflater.from(parent?.context).inflate(R.layout.item_payment_classify, parent, false)

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return PaymentClassifyHolder(view)
    }

    private inner class PaymentClassifyHolder(v: View?) : BaseViewHolder(v) {
        override fun onBindViewHolder(position: Int) {

            val item = data[position]

            itemView?.apply {
                itemView.setOnClickListener {
                    listener?.onItem(item)
                }

                // the notice entry is only offered for menu 110
                if (menu_id == 110 && isNotReadOnly()) {
                    itemView.payment_classify_notice_img.visibility = View.VISIBLE
                    itemView.payment_classify_notice.visibility = View.VISIBLE
                    itemView.payment_classify_notice.setOnClickListener {
                        listener?.onNotice(item)
                    }
                } else {
                    // Both branches set visibility explicitly, so a row never keeps the notice
                    // state from an earlier bind.
                    itemView.payment_classify_notice_img.visibility = View.GONE
                    itemView.payment_classify_notice.visibility = View.GONE
                }

                // Only position 0 gets icon_line_first; every other position gets icon_line_two.
                if (position == 0) {
                    itemView.payment_classify_line.setImageResource(R.drawable.icon_line_first)
                } else {
                    itemView.payment_classify_line.setImageResource(R.drawable.icon_line_two)
                }

                itemView.payment_classify_name.text = item.organiz_name
                // A new layout manager and a new tag adapter are attached on every bind.
                itemView.payment_classify_tag.layoutManager = LinearLayoutManager(itemView.context, OrientationHelper.HORIZONTAL, false)

                // Label count per type_id: 0 gives three, 1 gives two, 2 gives one, and any other
                // value gives two (members and dues). For example, type_id 2 yields only the
                // party_member label.
                val tag = when (type_id) {
                    0 -> listOf("社会组织 ${item.organiz_number}", "党员 ${item.party_member}", "党费 ${item.party_money}")
                    1 -> listOf("社会组织 ${item.organiz_number}", "党员 ${item.party_member}")
                    2 -> listOf("党员 ${item.party_member}")
                    else -> listOf("党员 ${item.party_member}", "党费 ${item.party_money}")
                }

                val tagAdapter = PaymentTagAdapter(tag, null, type_id)
                itemView.payment_classify_tag.adapter = tagAdapter
            }

        }
    }
}
