package com.selrerel.party.building.work.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SectionIndexer
import android.widget.TextView
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.PartyMemberList

/**
 * Party-member records for the ListView beside the letter sidebar. Records are sorted by the
 * initial of the name (A–Z, then "#" for anything else); each section's first row shows its
 * letter, and the sidebar finds a letter's first row through SectionIndexer.
 */
class PartyMemberAdapter(lists: List<PartyMemberList.MemberItem>?,
                         private val listener: OnItemClickListener?) : BaseAdapter(), SectionIndexer {

    // By initial, then name; "#" becomes "[", which sorts right after "Z".
    private val items = (lists ?: listOf<PartyMemberList.MemberItem>())
            .sortedWith(compareBy<PartyMemberList.MemberItem>({ letterOf(it).replace("#", "[") }, { it.real_name ?: "" }))

    private val sections: Array<String> = items.map { letterOf(it) }.distinct().toTypedArray()

    interface OnItemClickListener {
        fun onItem(item: PartyMemberList.MemberItem)
    }

    private fun letterOf(item: PartyMemberList.MemberItem): String {
        // The server's pinyin initial when given, else the name's own first letter.
        val first = (item.letter ?: item.real_name ?: "").trim().firstOrNull()?.toUpperCase()
        return if (first != null && first in 'A'..'Z') first.toString() else "#"
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): PartyMemberList.MemberItem = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
                ?: LayoutInflater.from(parent.context).inflate(R.layout.item_sort_member, parent, false)
        val item = items[position]
        val header = view.findViewById<TextView>(R.id.item_sort_member_header)
        val section = getSectionForPosition(position)
        // Only a section's first row carries the letter.
        if (getPositionForSection(section) == position) {
            header.visibility = View.VISIBLE
            header.text = sections[section]
        } else {
            header.visibility = View.GONE
        }
        view.findViewById<TextView>(R.id.item_sort_member_name).text = item.real_name
        view.setOnClickListener { listener?.onItem(item) }
        return view
    }

    override fun getSections(): Array<Any> = arrayOf<Any>(*sections)

    override fun getPositionForSection(sectionIndex: Int): Int {
        if (sectionIndex < 0 || sectionIndex >= sections.size) return -1
        return items.indexOfFirst { letterOf(it) == sections[sectionIndex] }
    }

    override fun getSectionForPosition(position: Int): Int {
        if (position < 0 || position >= items.size) return 0
        return sections.indexOf(letterOf(items[position]))
    }
}
