// Stand-in for the Hyphenate IM SDK (not served here): told of the messages kept in memory.
// Nothing arrives from a server here, so only sent (onMessageChanged) and recalled messages are reported.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    default void onMessageReceived(List<EMMessage> messages) {
    }

    default void onCmdMessageReceived(List<EMMessage> messages) {
    }

    default void onMessageRecalled(List<EMMessage> messages) {
    }

    /** A message of ours changed state; here: it was sent (status SUCCESS). */
    default void onMessageChanged(EMMessage message, Object change) {
    }
}
