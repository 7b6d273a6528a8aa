// Stand-in for the Hyphenate IM SDK (not served here): one conversation's messages, kept in memory
// in time order (a message with an earlier time is placed before later ones).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType { Chat, GroupChat, ChatRoom }

    public enum EMSearchDirection { UP, DOWN }

    private final String conversationId;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String conversationId, EMConversationType type) {
        this.conversationId = conversationId;
        this.type = type;
    }

    public String conversationId() {
        return conversationId;
    }

    public EMConversationType getType() {
        return type;
    }

    synchronized void add(EMMessage message) {
        int at = messages.size();
        while (at > 0 && messages.get(at - 1).getMsgTime() > message.getMsgTime()) at--;
        messages.add(at, message);
    }

    synchronized boolean contains(EMMessage message) {
        return messages.contains(message);
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized EMMessage getMessage(String messageId) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(messageId)) return message;
        }
        return null;
    }

    public synchronized void removeMessage(String messageId) {
        EMMessage message = getMessage(messageId);
        if (message != null) messages.remove(message);
    }

    public synchronized boolean clearAllMessages() {
        messages.clear();
        return true;
    }

    /**
     * Text messages holding keywords (from the given sender unless null), at or before timeStamp (UP)
     * or at or after it (DOWN); the maxCount nearest to timeStamp, in time order.
     */
    public synchronized List<EMMessage> searchMsgFromDB(String keywords, long timeStamp, int maxCount, String from,
                                                        EMSearchDirection direction) {
        List<EMMessage> found = new ArrayList<>();
        for (EMMessage message : messages) {
            if (message.getType() != EMMessage.Type.TXT) continue;
            if (from != null && !from.equals(message.getFrom())) continue;
            if (direction == EMSearchDirection.UP ? message.getMsgTime() > timeStamp : message.getMsgTime() < timeStamp) continue;
            String text = ((EMTextMessageBody) message.getBody()).getMessage();
            if (keywords != null && (text == null || !text.contains(keywords))) continue;
            found.add(message);
        }
        if (found.size() > maxCount) {
            found = direction == EMSearchDirection.UP
                    ? found.subList(found.size() - maxCount, found.size()) : found.subList(0, maxCount);
        }
        return new ArrayList<>(found);
    }
}
