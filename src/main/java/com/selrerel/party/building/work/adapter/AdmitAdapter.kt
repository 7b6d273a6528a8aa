package com.selrerel.party.building.work.adapter

import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.AdmitList

/**
 * Members being developed (发展党员): name, sex, education and the date of joining, under the
 * "党员数量" header.
 */
class AdmitAdapter(lists: List<AdmitList.AdmitItem>?, header: View?)
    : BaseHeaderAdapter<AdmitList.AdmitItem>(lists, header) {

    private var itemClickListener: OnItemClickListener? = null

    fun setListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    override fun inflate(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(parent?.context).inflate(R.layout.item_admit_party, parent, false)
    }

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return AdmitHolder(view)
    }

    /**
     * The hosts implement it without overriding anything, so the member has a body.
     */
    interface OnItemClickListener {
        fun onItem(item: AdmitList.AdmitItem) {}
    }

    private inner class AdmitHolder(itemView: View?) : BaseViewHolder(itemView) {
        override fun onBindViewHolder(position: Int) {
            val item = data[position]
            itemView?.run {
                setOnClickListener { itemClickListener?.onItem(item) }
                findViewById<AppCompatTextView>(R.id.item_admit_name).text = item.realname
                findViewById<AppCompatTextView>(R.id.item_admit_sex).text = item.sex
                findViewById<AppCompatTextView>(R.id.item_admit_educate).text = item.educate
                findViewById<AppCompatTextView>(R.id.item_admit_time).text = item.join_party_time
            }
        }
    }
}
