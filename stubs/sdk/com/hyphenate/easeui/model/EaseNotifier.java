// Stand-in for the EaseUI library of the Hyphenate IM SDK (not served here): the new-message notifier.
// No message arrives here, so no notification is ever posted and reset() has nothing to clear.
package com.hyphenate.easeui.model;

import com.hyphenate.chat.EMMessage;

public class EaseNotifier {
    public void reset() {
    }

    /** A message arrived while the app shows no screen. */
    public void notify(EMMessage message) {
    }
}
