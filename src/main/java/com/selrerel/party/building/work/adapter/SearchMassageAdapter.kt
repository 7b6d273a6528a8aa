/*
 * Binds chat messages into list rows: the adapter inflates the row layout for each item, and its
 * holder fills in the sender's nickname, the send time and the message text for the message at
 * that position.
 */
package com.selrerel.party.building.work.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrerel.base.BaseHeaderAdapter
import com.selrerel.base.BaseViewHolder
import com.selrerel.party.building.R
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.easeui.utils.EaseUserUtils
import com.hyphenate.util.DateUtils
import kotlinx.android.synthetic.main.item_search_massage.view.*
import java.util.Date

/**
 * Both the message list and the optional header view go straight to the base class, and either may
 * be null.
 */
class SearchMassageAdapter(lists: List<EMMessage>?, header: View?) : BaseHeaderAdapter<EMMessage>(lists, header) {

    override fun inflate(parent: ViewGroup?, viewType: Int): View = LayoutInflater.from(parent?.context)
            .inflate(R.layout.item_search_massage, parent, false)

    override fun holder(view: View?, viewType: Int): BaseViewHolder = SearchMassageHolder(view)

    private inner class SearchMassageHolder(itemView: View?) : BaseViewHolder(itemView) {

        // Reads the message at this position from the base class's data, then casts its body to a
        // text body before reading the text, so each message bound here must carry a text body.
        override fun onBindViewHolder(position: Int) {
            val message = data[position]
            itemView?.let {
                //名字
                EaseUserUtils.setUserNick(message.from, it.item_chat_name)
                //日期
                it.item_chat_time.text = DateUtils.getTimestampString(Date(message.msgTime))
                //内容
                it.item_chat_massage.text = (message.body as EMTextMessageBody).message
            }
        }
    }
}
