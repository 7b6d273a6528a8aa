/*
 * Sorts the list once at construction, and it never changes afterward. sections holds each
 * distinct letter in the order it first appears in the sorted rows, so section indices follow the
 * sort. getView and both SectionIndexer lookups recompute a row's letter with letterOf and find it
 * in sections, which is how a row knows it opens a section. Subclasses supply only the two key
 * functions and onClick.
 */
package com.selrerel.party.building.work.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SectionIndexer
import android.widget.TextView
import com.selrerel.party.building.R

/**
 * People for a ListView beside the letter sidebar, sorted by the initial of [initialOf] (A–Z, then
 * "#" for anything else) and then by [nameOf]; each section's first row shows its letter, and the
 * sidebar finds a letter's first row through SectionIndexer.
 */
abstract class LetterSectionAdapter<T>(lists: List<T>?,
                                       private val initialOf: (T) -> String?,
                                       private val nameOf: (T) -> String?) : BaseAdapter(), SectionIndexer {

    // By initial, then name; "#" becomes "[", which sorts right after "Z".
    private val items = (lists ?: listOf<T>())
            .sortedWith(compareBy<T>({ letterOf(it).replace("#", "[") }, { nameOf(it) ?: "" }))

    /**
     * Example: sorted rows with letters B, B, D, # give sections [B, D, #]. "#" is always last
     * when present, because the sort puts it after Z.
     */
    private val sections: Array<String> = items.map { letterOf(it) }.distinct().toTypedArray()

    /** A tap on a row. */
    abstract fun onClick(item: T)

    private fun letterOf(item: T): String {
        // A null or blank initial has no first char and falls to "#". " zhang" trims to 'z',
        // upper-cases to 'Z' and gives "Z", while "9x" starts outside A..Z and gives "#".
        val first = (initialOf(item) ?: "").trim().firstOrNull()?.toUpperCase()
        return if (first != null && first in 'A'..'Z') first.toString() else "#"
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): T = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view is reused as is. Every field below is set on each call, including the
        // header's visibility in both branches, so nothing carries over from an earlier row.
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
        view.findViewById<TextView>(R.id.item_sort_member_name).text = nameOf(item)
        // The listener is replaced on every bind, so a recycled view fires for the item it now
        // shows.
        view.setOnClickListener { onClick(item) }
        return view
    }

    /**
     * Copies into a fresh array on each call, so callers never hold the adapter's own sections
     * array.
     */
    override fun getSections(): Array<Any> = arrayOf<Any>(*sections)

    override fun getPositionForSection(sectionIndex: Int): Int {
        if (sectionIndex < 0 || sectionIndex >= sections.size) return -1
        // This is a linear scan for the first row with that letter. Every entry of sections came
        // from some row, so an in-range index always finds one.
        return items.indexOfFirst { letterOf(it) == sections[sectionIndex] }
    }

    override fun getSectionForPosition(position: Int): Int {
        // Out-of-range positions map to section 0 instead of failing. An in-range position always
        // finds its letter, because sections was built from these same rows.
        if (position < 0 || position >= items.size) return 0
        return sections.indexOf(letterOf(items[position]))
    }
}
