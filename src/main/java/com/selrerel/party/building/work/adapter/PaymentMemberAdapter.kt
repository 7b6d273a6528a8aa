/*
 * Binds one table-style row per PaymentMemberList.MemberItem, filling name, vocation, salary,
 * party_money and a formatted payment date into the header_payment_list layout. Each bind also
 * resets every text colour and picks a striped background by position.
 */
package com.selrerel.party.building.work.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.PaymentMemberList
import com.selrerel.util.DateUtil
import kotlinx.android.synthetic.main.header_payment_list.view.*

class PaymentMemberAdapter(lists: List<PaymentMemberList.MemberItem>?, header: View?) : BaseHeaderAdapter<PaymentMemberList.MemberItem>(lists, header) {

    override fun inflate(parent: ViewGroup?, viewType: Int): View =
            LayoutInflater.from(parent?.context).inflate(R.layout.header_payment_list, parent, false)

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return PaymentMemberHolder(view)
    }

    private inner class PaymentMemberHolder(v: View?) : BaseViewHolder(v) {
        override fun onBindViewHolder(position: Int) {

            val item = data[position]
            itemView?.apply {
                // salary and party_money are shown through toString, with no number formatting.
                itemView.item_payment_list_name.text = item.real_name
                itemView.item_payment_list_duty.text = item.vocation
                itemView.item_payment_list_gz.text = item.salary.toString()
                itemView.item_payment_list_money.text = item.party_money.toString()

                // DateUtil.formatDate renders payment_time with the pattern yyyy-MM-dd, so only
                // the day is shown and there is no time of day.
                itemView.item_payment_list_time.text = DateUtil.formatDate(item.payment_time, "yyyy-MM-dd")

                // The text colour is set to text_33 on every bind, so all five cells always share
                // that colour whatever the layout defines.
                itemView.item_payment_list_name.setTextColor(itemView.resources.getColor(R.color.text_33))
                itemView.item_payment_list_duty.setTextColor(itemView.resources.getColor(R.color.text_33))
                itemView.item_payment_list_gz.setTextColor(itemView.resources.getColor(R.color.text_33))
                itemView.item_payment_list_money.setTextColor(itemView.resources.getColor(R.color.text_33))
                itemView.item_payment_list_time.setTextColor(itemView.resources.getColor(R.color.text_33))

                // Rows alternate by position: even positions are white and odd ones use bg_ffebec.
                // For example, position 3 gives 3 % 2 = 1, so it gets bg_ffebec.
                if (position % 2 == 0) {
                    itemView.item_payment_list.setBackgroundColor(itemView.resources.getColor(android.R.color.white))
                } else {
                    itemView.item_payment_list.setBackgroundColor(itemView.resources.getColor(R.color.bg_ffebec))
                }
            }

        }
    }
}
