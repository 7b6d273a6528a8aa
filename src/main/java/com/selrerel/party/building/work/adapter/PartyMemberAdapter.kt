/*
 * Specialises LetterSectionAdapter for party members: rows sort within a letter and display by
 * real_name. The fallback to real_name applies only when letter is null. An empty letter gives no
 * initial, so that member goes under "#". Taps reach the listener given at construction, or
 * nothing when it is null.
 */
package com.selrerel.party.building.work.adapter

import com.selrerel.party.building.bean.PartyMemberList

/**
 * Party-member records beside the letter sidebar, by the server's pinyin initial when given, else
 * the name's own first letter.
 */
class PartyMemberAdapter(lists: List<PartyMemberList.MemberItem>?, private val listener: OnItemClickListener?) :
        LetterSectionAdapter<PartyMemberList.MemberItem>(lists, { it.letter ?: it.real_name }, { it.real_name }) {

    interface OnItemClickListener {
        fun onItem(item: PartyMemberList.MemberItem)
    }

    override fun onClick(item: PartyMemberList.MemberItem) {
        listener?.onItem(item)
    }
}
