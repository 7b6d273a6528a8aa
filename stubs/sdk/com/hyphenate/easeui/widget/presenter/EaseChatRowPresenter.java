// Stand-in for the EaseUI library of the Hyphenate IM SDK (not served here): builds the row of one
// message in the chat list. The plain row (ease_row_text) shows the sender's nick over the message
// text, on the right for sent messages; a subclass may build its own row.
package com.hyphenate.easeui.widget.presenter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.EaseUserUtils;

public abstract class EaseChatRowPresenter {
    public View onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        LinearLayout row = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ease_row_text, null);
        // Only the sender's nick and the text are shown. EaseUI's rows also show the avatar, the
        // time and the send status.
        row.setGravity(message.direct() == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
        EaseUserUtils.setUserNick(message.getFrom(), (TextView) row.findViewById(R.id.ease_row_name));
        ((TextView) row.findViewById(R.id.ease_row_bubble)).setText(textOf(context, message));
        return row;
    }

    protected static String textOf(Context context, EMMessage message) {
        switch (message.getType()) {
            case VIDEO:
                return context.getString(R.string.ease_message_video, ((EMFileMessageBody) message.getBody()).getFileName());
            case FILE:
                return context.getString(R.string.ease_message_file, ((EMFileMessageBody) message.getBody()).getFileName());
            default:
                return ((EMTextMessageBody) message.getBody()).getMessage();
        }
    }
}
