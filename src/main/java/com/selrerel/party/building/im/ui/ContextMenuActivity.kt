/*
 * Reads the message and the chat-room flag in initData. initView hides the options that do not
 * apply and closes at once when there is no message. The chosen action comes back only as the
 * result code; the message itself is not returned.
 */
package com.selrerel.party.building.im.ui

import android.os.Bundle
import android.view.View
import com.hyphenate.chat.EMMessage
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import kotlinx.android.synthetic.main.em_context_menu.*

/**
 * The long-press menu of a chat message (extras "message", "ischatroom"). It answers with the
 * result code of the chosen action, which ChatFragment carries out: 1 copy, 2 delete, 4 recall.
 * Copy is offered for text only, recall for my own messages outside chat rooms.
 */
@PageLayout(R.layout.em_context_menu)
class ContextMenuActivity : BaseActivity() {

    private var message: EMMessage? = null
    private var isChatRoom = false

    override fun initData() {
        message = intent.getParcelableExtra("message")
        isChatRoom = intent.getBooleanExtra("ischatroom", false)
    }

    // Left empty because the menu has no toolbar.
    override fun setToolbar(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        // With no message extra the activity closes without setting a result, which Android
        // reports to the caller as RESULT_CANCELED.
        val message = message ?: return finish()
        context_menu_copy.visibility = if (message.type == EMMessage.Type.TXT) View.VISIBLE else View.GONE
        context_menu_recall.visibility = if (message.direct() == EMMessage.Direct.SEND && !isChatRoom) View.VISIBLE else View.GONE
        context_menu_copy.setOnClickListener { choose(1) }
        // Delete is offered for every message type and direction.
        context_menu_delete.setOnClickListener { choose(2) }
        context_menu_recall.setOnClickListener { choose(4) }
    }

    private fun choose(resultCode: Int) {
        // Codes 1, 2 and 4 all differ from RESULT_CANCELED (0) and RESULT_OK (-1), so a back press
        // is never read as an action.
        setResult(resultCode)
        finish()
    }
}
