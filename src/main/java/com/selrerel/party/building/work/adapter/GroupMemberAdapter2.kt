package com.selrerel.party.building.work.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SectionIndexer
import android.widget.TextView
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.GroupMemberList

/**
 * All members of a chat group for the ListView beside the letter sidebar. Members are sorted by
 * the initial of their name (A–Z, then "#" for anything else); each section's first row shows its
 * letter, and the sidebar finds a letter's first row through SectionIndexer.
 */
class GroupMemberAdapter2(lists: List<GroupMemberList.MemberItem>?,
                          private val listener: OnMemberClickListener?) : BaseAdapter(), SectionIndexer {

    // By initial, then name; "#" becomes "[", which sorts right after "Z".
    private val items = (lists ?: listOf<GroupMemberList.MemberItem>())
            .sortedWith(compareBy<GroupMemberList.MemberItem>({ letterOf(it).replace("#", "[") }, { it.realname ?: "" }))

    private val sections: Array<String> = items.map { letterOf(it) }.distinct().toTypedArray()

    interface OnMemberClickListener {
        fun onMemberClick(item: GroupMemberList.MemberItem)
    }

    private fun letterOf(item: GroupMemberList.MemberItem): String {
        val first = (item.name ?: item.realname ?: "").trim().firstOrNull()?.toUpperCase()
        return if (first != null && first in 'A'..'Z') first.toString() else "#"
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): GroupMemberList.MemberItem = items[position]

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
        view.findViewById<TextView>(R.id.item_sort_member_name).text = item.realname
        view.setOnClickListener { listener?.onMemberClick(item) }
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
