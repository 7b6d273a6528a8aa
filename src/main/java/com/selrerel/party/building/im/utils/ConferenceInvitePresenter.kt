/*
 * Reuses the base presenter's default row and only prefixes the text in its bubble, so the layout,
 * sender and status stay as EaseChatRowPresenter draws them.
 */
package com.selrerel.party.building.im.utils

import android.content.Context
import android.view.View
import android.widget.BaseAdapter
import android.widget.TextView
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.R
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter

/**
 * Row of a conference invitation (attribute "conferenceId"): the plain text row, its text marked as
 * an invitation.
 */
class ConferenceInvitePresenter : EaseChatRowPresenter() {

    override fun onCreateChatRow(context: Context, message: EMMessage, position: Int, adapter: BaseAdapter): View {
        val row = super.onCreateChatRow(context, message, position, adapter)
        // If the row has no such view, it is returned unchanged. Otherwise "Hi" becomes "[会议邀请]
        // Hi".
        row.findViewById<TextView>(R.id.ease_row_bubble)?.apply { text = "[会议邀请] " + text }
        return row
    }
}
