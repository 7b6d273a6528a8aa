// Stand-in for the EaseUI library of the Hyphenate IM SDK (not served here): the chat's message list,
// one row per message of the conversation (custom rows from the app's provider, else the plain text
// row). refresh() may be called from any thread; it redraws on the main thread.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

import java.util.ArrayList;
import java.util.List;

public class EaseChatMessageList extends ListView {
    public interface MessageListItemClickListener {
        boolean onBubbleClick(EMMessage message);

        void onBubbleLongClick(EMMessage message);

        void onUserAvatarClick(String username);

        void onUserAvatarLongClick(String username);
    }

    private static final EaseChatRowPresenter textRow = new EaseChatRowPresenter() {
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MessageAdapter adapter = new MessageAdapter();
    private List<EMMessage> messages = new ArrayList<>();
    private EMConversation conversation;
    private EaseCustomChatRowProvider provider;
    private MessageListItemClickListener itemClickListener;

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EMConversation conversation, EaseCustomChatRowProvider provider) {
        this.conversation = conversation;
        this.provider = provider;
        setAdapter(adapter);
        refresh();
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        itemClickListener = listener;
    }

    public void refresh() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::refresh);
            return;
        }
        messages = conversation == null ? new ArrayList<>() : conversation.getAllMessages();
        adapter.notifyDataSetChanged();
    }

    public void refreshSelectLast() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::refreshSelectLast);
            return;
        }
        refresh();
        setSelection(adapter.getCount() - 1);
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EMMessage message = getItem(position);
            // The provider's row type count and row type are never asked for. convertView is never
            // reused, so every call builds a fresh row. EaseUI's adapter uses both.
            EaseChatRowPresenter presenter = provider == null ? null : provider.getCustomChatRow(message, position, this);
            View row = (presenter != null ? presenter : textRow).onCreateChatRow(getContext(), message, position, this);
            View name = row.findViewById(R.id.ease_row_name);
            View bubble = row.findViewById(R.id.ease_row_bubble);
            if (bubble == null) bubble = row;
            if (name != null) {
                name.setOnClickListener(v -> {
                    if (itemClickListener != null) itemClickListener.onUserAvatarClick(message.getFrom());
                });
                name.setOnLongClickListener(v -> {
                    if (itemClickListener != null) itemClickListener.onUserAvatarLongClick(message.getFrom());
                    return true;
                });
            }
            bubble.setOnClickListener(v -> {
                // The listener's boolean answer is dropped, so a false return triggers no default
                // bubble action.
                if (itemClickListener != null) itemClickListener.onBubbleClick(message);
            });
            bubble.setOnLongClickListener(v -> {
                if (itemClickListener != null) itemClickListener.onBubbleLongClick(message);
                return true;
            });
            return row;
        }
    }
}
