// Stand-in for the EaseUI library of the Hyphenate IM SDK (not served here): a plain chat screen over
// the in-memory EMClient: the conversation's messages as rows, a text field with a send button, and
// an extend menu that holds the items a subclass registers. Arguments: "userId" (peer or group id) and
// "chatType" (1 single chat, 2 group, 3 chat room). The helper set with setChatFragmentHelper is asked
// for message attributes, custom rows and clicks. There is no server, so no history is fetched
// (roaming): the list shows what was sent, received and saved here.
package com.hyphenate.easeui.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.List;

public class EaseChatFragment extends Fragment implements EMMessageListener {
    public interface EaseChatFragmentHelper {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    protected int chatType;
    protected String toChatUsername;
    protected EMConversation conversation;
    protected EaseChatMessageList messageList;
    protected EaseChatInputMenu inputMenu;
    protected ClipboardManager clipboard;
    protected EMMessage contextMenuMessage;
    private EaseChatFragmentHelper chatFragmentHelper;

    protected final EaseChatInputMenu.EaseChatExtendMenuItemClickListener extendMenuItemClickListener =
            (itemId, view) -> {
                // The helper's boolean answer is dropped; in EaseUI a false return lets the
                // fragment handle its own built-in extend menu items, and none exist here.
                if (chatFragmentHelper != null) chatFragmentHelper.onExtendMenuItemClick(itemId, view);
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        chatType = args.getInt("chatType", 1);
        toChatUsername = args.getString("userId");
    }

    /** The inflater is @Nullable so that a subclass may take it as nullable (the support Fragment's is @NonNull). */
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container, savedInstanceState, false);
    }

    /**
     * The roaming argument is ignored, so the layout is the same either way.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, boolean roaming) {
        return inflater.inflate(R.layout.ease_fragment_chat, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setUpView();
    }

    protected void initView() {
        messageList = getView().findViewById(R.id.ease_message_list);
        inputMenu = getView().findViewById(R.id.ease_input_menu);
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        registerExtendMenuItem();
        inputMenu.setChatInputMenuListener(this::sendTextMessage);
    }

    /** The base registers no item of its own. */
    protected void registerExtendMenuItem() {
    }

    protected void setUpView() {
        EMConversation.EMConversationType type = chatType == 2 ? EMConversation.EMConversationType.GroupChat
                : chatType == 3 ? EMConversation.EMConversationType.ChatRoom : EMConversation.EMConversationType.Chat;
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, type, true);
        messageList.init(conversation, chatFragmentHelper == null ? null : chatFragmentHelper.onSetCustomChatRowProvider());
        messageList.setItemClickListener(new EaseChatMessageList.MessageListItemClickListener() {
            @Override
            public boolean onBubbleClick(EMMessage message) {
                // A false answer reaches the message list, which drops it, so no default bubble
                // action follows, unlike EaseUI's fragment.
                return chatFragmentHelper != null && chatFragmentHelper.onMessageBubbleClick(message);
            }

            @Override
            public void onBubbleLongClick(EMMessage message) {
                contextMenuMessage = message;
                if (chatFragmentHelper != null) chatFragmentHelper.onMessageBubbleLongClick(message);
            }

            @Override
            public void onUserAvatarClick(String username) {
                if (chatFragmentHelper != null) chatFragmentHelper.onAvatarClick(username);
            }

            @Override
            public void onUserAvatarLongClick(String username) {
                if (chatFragmentHelper != null) chatFragmentHelper.onAvatarLongClick(username);
            }
        });
    }

    public void setChatFragmentHelper(EaseChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(this);
        if (messageList != null) messageList.refresh();
    }

    @Override
    public void onStop() {
        EMClient.getInstance().chatManager().removeMessageListener(this);
        super.onStop();
    }

    protected void sendTextMessage(String content) {
        sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
    }

    protected void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
        sendMessage(EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, toChatUsername));
    }

    protected void sendFileByUri(Uri uri) {
        String path = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = getActivity().getContentResolver()
                    .query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) path = cursor.getString(0);
                cursor.close();
            }
        }
        if (path == null) path = uri.getPath();
        if (path == null) return;
        sendMessage(EMMessage.createFileSendMessage(path, toChatUsername));
    }

    protected void sendMessage(EMMessage message) {
        if (chatType == 2) message.setChatType(EMMessage.ChatType.GroupChat);
        else if (chatType == 3) message.setChatType(EMMessage.ChatType.ChatRoom);
        if (chatFragmentHelper != null) chatFragmentHelper.onSetMessageAttributes(message);
        EMClient.getInstance().chatManager().sendMessage(message);
        messageList.refreshSelectLast();
    }

    /** Puts "@nick " (the user name if no nick is known) in the text field; the "@" only when autoAddAtSymbol (else it was typed). */
    protected void inputAtUsername(String username, boolean autoAddAtSymbol) {
        EditText editText = inputMenu.getPrimaryMenu().getEditText();
        EaseUser user = EaseUserUtils.getUserInfo(username);
        editText.append((autoAddAtSymbol ? "@" : "") + (user != null ? user.getNick() : username) + " ");
    }

    /** Back first closes the extend menu, else leaves the chat. */
    public void onBackPressed() {
        if (inputMenu != null && inputMenu.isExtendMenuShown()) {
            inputMenu.hideExtendMenuContainer();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Every arriving message refreshes the list, whatever conversation it belongs to. EaseUI's
     * fragment refreshes only for messages of this chat and marks them as read.
     */
    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        messageList.refreshSelectLast();
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {
        messageList.refresh();
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
        messageList.refresh();
    }
}
