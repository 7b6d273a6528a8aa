/*
 * Shows VerifyItem rows from item_verify_manager and routes four kinds of tap to one listener.
 * onItem fires for the row, onFix for the fix view, and onFixBook or onNoticeBook for the book
 * view. The items property and the base adapter's data always point at the same list, and the
 * holder reads data. Which buttons appear depends on canPublish, fixed at construction, and on
 * each item's state and notice fields at bind time.
 */
package com.selrerel.party.building.work.adapter

import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.VerifyList
import com.selrerel.util.DateUtil

/**
 * Fee-verification applications (核销审核): title, organisation, date and the approval node.
 * With canPublish (the user may publish) a returned application (state 2) offers "修改" with the
 * return reason, and a refused one (state 5, or 12 once the upper refusal is confirmed) offers
 * its notice book with "补充", as the server takes corrections at these states only. Any other
 * application with a notice book offers it for viewing.
 */
class VerifyManagerAdapter(lists: MutableList<VerifyList.VerifyItem>, header: View?, private val canPublish: Boolean)
    : BaseHeaderAdapter<VerifyList.VerifyItem>(lists, header) {

    /**
     * Assigning items also assigns the base adapter's data, so the holder binds from the new list.
     * The constructor starts both on the same list.
     */
    var items: MutableList<VerifyList.VerifyItem> = lists
        set(value) {
            field = value
            data = value
        }

    private var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    override fun inflate(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(parent?.context).inflate(R.layout.item_verify_manager, parent, false)
    }

    override fun holder(view: View?, viewType: Int): BaseViewHolder {
        return VerifyManagerHolder(view)
    }

    interface OnItemClickListener {
        fun onItem(item: VerifyList.VerifyItem)

        fun onFix(item: VerifyList.VerifyItem)

        fun onFixBook(img: String, item: VerifyList.VerifyItem)

        fun onNoticeBook(img: String)
    }

    private inner class VerifyManagerHolder(itemView: View?) : BaseViewHolder(itemView) {
        override fun onBindViewHolder(position: Int) {
            // The item is read once here, and every click lambda below closes over it.
            val item = data[position]
            itemView?.run {
                // The whole row opens the item in every state.
                setOnClickListener { itemClickListener?.onItem(item) }
                findViewById<AppCompatTextView>(R.id.item_verify_manager_title).text = item.title
                findViewById<AppCompatTextView>(R.id.item_verify_manager_organize).text = item.organiz_name
                findViewById<AppCompatTextView>(R.id.item_verify_manager_time).text = DateUtil.formatShortDate(item.create_time)
                // state_name is the display text of the state. The branches below go by the
                // numeric state instead.
                findViewById<AppCompatTextView>(R.id.item_verify_manager_state).text = item.state_name

                val reason = findViewById<AppCompatTextView>(R.id.item_verify_manager_reason)
                val fix = findViewById<AppCompatTextView>(R.id.item_verify_manager_fix)
                // Every branch sets visibility, so a recycled row keeps nothing of an earlier item.
                if (canPublish && item.state == 2) {
                    reason.visibility = View.VISIBLE
                    // A null pretrial_refuse_reason leaves the label followed by nothing.
                    reason.text = "退回原因：${item.pretrial_refuse_reason ?: ""}"
                    fix.visibility = View.VISIBLE
                    // The fix view is wired only in this branch. In every other case it is hidden.
                    fix.setOnClickListener { itemClickListener?.onFix(item) }
                } else {
                    reason.visibility = View.GONE
                    fix.visibility = View.GONE
                }

                // The latest notice book: final, else first instance, else pretrial.
                val notice = listOf(item.final_notice, item.frist_notice, item.comprehensive_pretrial_person)
                        .firstOrNull { !it.isNullOrEmpty() }
                // Example: final_notice null, frist_notice "" and comprehensive_pretrial_person
                // "a.jpg" give notice "a.jpg", because empty strings are skipped like nulls.
                val book = findViewById<AppCompatTextView>(R.id.item_verify_manager_book)
                if (notice == null) {
                    // With no notice at all the book view is hidden, whatever the state.
                    book.visibility = View.GONE
                } else {
                    book.visibility = View.VISIBLE
                    book.setOnClickListener {
                        // The state is checked when the book is tapped. Example: state 12 with
                        // canPublish goes to onFixBook(notice, item), while state 12 without
                        // canPublish, or state 2 with it, goes to onNoticeBook(notice).
                        if (canPublish && (item.state == 5 || item.state == 12)) {
                            itemClickListener?.onFixBook(notice, item)
                        } else {
                            itemClickListener?.onNoticeBook(notice)
                        }
                    }
                }
            }
        }
    }
}
