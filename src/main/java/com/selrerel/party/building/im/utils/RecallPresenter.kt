/*
 * Returns a bare TextView instead of the base presenter's row, so a recalled message has no
 * bubble, avatar or status views.
 */
package com.selrerel.party.building.im.utils

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.BaseAdapter
import android.widget.TextView
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter

/**
 * Row of a recalled message (attribute "message_recall"): its notice text, small, grey and
 * centred, with no sender.
 */
class RecallPresenter : EaseChatRowPresenter() {

    override fun onCreateChatRow(context: Context, message: EMMessage, position: Int, adapter: BaseAdapter): View {
        return TextView(context).apply {
            gravity = Gravity.CENTER
            // Padding is given in pixels, not dp, so it takes less room on denser screens.
            setPadding(0, 16, 0, 16)
            textSize = 12f
            setTextColor(Color.GRAY)
            // A body that is not text leaves the row blank.
            text = (message.body as? EMTextMessageBody)?.message
        }
    }
}
