/*
 * Specialises LetterSectionAdapter for group members: the section letter comes from name, and rows
 * sort and show by realname. An empty name does not fall back to realname: it gives no letter and
 * lands under "#". Taps go to the listener passed in and are dropped when it is null.
 */
package com.selrerel.party.building.work.adapter

import com.selrerel.party.building.bean.GroupMemberList

/**
 * All members of a chat group beside the letter sidebar, by the initial of their name.
 */
class GroupMemberSectionAdapter(lists: List<GroupMemberList.MemberItem>?, private val listener: OnMemberClickListener?) :
        LetterSectionAdapter<GroupMemberList.MemberItem>(lists, { it.name ?: it.realname }, { it.realname }) {

    interface OnMemberClickListener {
        fun onMemberClick(item: GroupMemberList.MemberItem)
    }

    override fun onClick(item: GroupMemberList.MemberItem) {
        listener?.onMemberClick(item)
    }
}
