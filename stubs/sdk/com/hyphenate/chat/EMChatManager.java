// Stand-in for the Hyphenate IM SDK (not served here): conversations and messages in memory, no
// network, kept apart for each IM account as each user's device would hold them; calls work on the
// logged-in user's. Sending stores the message as sent and tells the listeners (onMessageChanged), then
// delivers a received copy into the conversation of the recipient (of a group: each other member)
// and tells them (onMessageReceived); recalling removes the sender's message and the delivered copies
// (same message id) and tells them (onMessageRecalled). Listeners are called on the caller's thread.
// getConversation(id) returns null for a conversation that holds nothing yet, as the SDK does.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, Map<String, EMConversation>> conversationsByUser = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    private synchronized Map<String, EMConversation> conversations(String user) {
        return conversationsByUser.computeIfAbsent(user, u -> new LinkedHashMap<>());
    }

    public synchronized EMConversation getConversation(String id) {
        return conversations(EMClient.getInstance().getCurrentUser()).get(id);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        return getConversation(id, type, false);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type,
                                          boolean createIfNotExists) {
        return conversation(EMClient.getInstance().getCurrentUser(), id, type, createIfNotExists);
    }

    private synchronized EMConversation conversation(String user, String id, EMConversation.EMConversationType type,
                                                     boolean createIfNotExists) {
        EMConversation conversation = conversations(user).get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id, type);
            conversations(user).put(id, conversation);
        }
        return conversation;
    }

    /** The conversation of [user] that holds the message. */
    private EMConversation conversationOf(String user, EMMessage message) {
        EMConversation.EMConversationType type = message.getChatType() == EMMessage.ChatType.GroupChat
                ? EMConversation.EMConversationType.GroupChat
                : message.getChatType() == EMMessage.ChatType.ChatRoom
                ? EMConversation.EMConversationType.ChatRoom : EMConversation.EMConversationType.Chat;
        return conversation(user, message.conversationId(), type, true);
    }

    public synchronized EMMessage getMessage(String messageId) {
        for (EMConversation conversation : conversations(EMClient.getInstance().getCurrentUser()).values()) {
            EMMessage message = conversation.getMessage(messageId);
            if (message != null) return message;
        }
        return null;
    }

    /**
     * The status goes straight to SUCCESS and sending cannot fail here, whereas the SDK sends over
     * the network in the background, so a message there can stay INPROGRESS for a while or end as
     * FAIL.
     */
    public void sendMessage(EMMessage message) {
        message.setStatus(EMMessage.Status.SUCCESS);
        conversationOf(message.getFrom(), message).add(message);
        for (EMMessageListener listener : listeners) listener.onMessageChanged(message, null);
        List<String> recipients = new ArrayList<>();
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            recipients.add(message.getTo());
        } else {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(message.getTo());
            if (group != null) {
                recipients.add(group.getOwner());
                recipients.addAll(group.getMembers());
            }
        }
        recipients.remove(message.getFrom());
        List<EMMessage> received = new ArrayList<>();
        for (String recipient : recipients) {
            EMMessage copy = message.receivedCopy();
            conversationOf(recipient, copy).add(copy);
            received.add(copy);
        }
        if (!received.isEmpty()) for (EMMessageListener listener : listeners) listener.onMessageReceived(received);
    }

    public void saveMessage(EMMessage message) {
        conversationOf(EMClient.getInstance().getCurrentUser(), message).add(message);
    }

    public void recallMessage(EMMessage message) throws HyphenateException {
        EMConversation conversation = getConversation(message.conversationId());
        if (conversation == null || !conversation.contains(message)) {
            throw new HyphenateException(500, "message not found: " + message.getMsgId());
        }
        synchronized (this) {
            for (Map<String, EMConversation> held : conversationsByUser.values()) {
                for (EMConversation copies : held.values()) copies.removeMessage(message.getMsgId());
            }
        }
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
