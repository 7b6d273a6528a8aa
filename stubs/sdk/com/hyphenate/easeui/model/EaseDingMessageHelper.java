// Stand-in for the EaseUI library of the Hyphenate IM SDK (not served here): group read receipts
// ("ding" messages). No receipt arrives here, so there is nothing kept to delete.
package com.hyphenate.easeui.model;

import com.hyphenate.chat.EMMessage;

public class EaseDingMessageHelper {
    private static final EaseDingMessageHelper instance = new EaseDingMessageHelper();

    public static EaseDingMessageHelper get() {
        return instance;
    }

    public void delete(EMMessage message) {
    }
}
