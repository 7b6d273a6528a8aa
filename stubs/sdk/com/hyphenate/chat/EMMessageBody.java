// Stand-in for the Hyphenate IM SDK (not served here): the body of an in-memory message.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
