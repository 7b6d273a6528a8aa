/*
 * Takes the base presenter's plain text row and puts a label for the kind of call before its
 * bubble text, so the rest of the row is drawn as usual.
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
 * Row of a call record (attribute "is_voice_call" or "is_video_call"): the plain text row, its text
 * marked with the kind of call.
 */
class VoiceCallPresenter : EaseChatRowPresenter() {

    override fun onCreateChatRow(context: Context, message: EMMessage, position: Int, adapter: BaseAdapter): View {
        val row = super.onCreateChatRow(context, message, position, adapter)
        // Only is_video_call is read. A message with only is_voice_call, or with neither, gets the
        // voice label, so "Done" becomes "[语音通话] Done".
        val kind = if (message.getBooleanAttribute("is_video_call", false)) "[视频通话] " else "[语音通话] "
        row.findViewById<TextView>(R.id.ease_row_bubble)?.apply { text = kind + text }
        return row
    }
}
