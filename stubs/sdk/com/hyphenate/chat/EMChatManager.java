// Stand-in for the Hyphenate IM SDK (not served here): conversations and messages in memory, no
// network. Sending stores the message as sent and tells the listeners (onMessageChanged); recalling
// removes it and tells them (onMessageRecalled). Listeners are called on the caller's thread.
// getConversation(id) returns null for a conversation that holds nothing yet, as the SDK does.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    public synchronized EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        return getConversation(id, type, false);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id, type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    private EMConversation conversationOf(EMMessage message) {
        EMConversation.EMConversationType type = message.getChatType() == EMMessage.ChatType.GroupChat
                ? EMConversation.EMConversationType.GroupChat
                : message.getChatType() == EMMessage.ChatType.ChatRoom
                ? EMConversation.EMConversationType.ChatRoom : EMConversation.EMConversationType.Chat;
        return getConversation(message.conversationId(), type, true);
    }

    public synchronized EMMessage getMessage(String messageId) {
        for (EMConversation conversation : conversations.values()) {
            EMMessage message = conversation.getMessage(messageId);
            if (message != null) return message;
        }
        return null;
    }

    public void sendMessage(EMMessage message) {
        message.setStatus(EMMessage.Status.SUCCESS);
        conversationOf(message).add(message);
        for (EMMessageListener listener : listeners) listener.onMessageChanged(message, null);
    }

    public void saveMessage(EMMessage message) {
        conversationOf(message).add(message);
    }

    public void recallMessage(EMMessage message) throws HyphenateException {
        EMConversation conversation = getConversation(message.conversationId());
        if (conversation == null || !conversation.contains(message)) {
            throw new HyphenateException(500, "message not found: " + message.getMsgId());
        }
        conversation.removeMessage(message.getMsgId());
        for (EMMessageListener listener : listeners) listener.onMessageRecalled(Collections.singletonList(message));
    }

    /** Everything is already in memory. */
    public void loadAllConversations() {
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }
}
