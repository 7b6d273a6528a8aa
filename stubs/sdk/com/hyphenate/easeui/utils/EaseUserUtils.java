// Stand-in for the EaseUI library of the Hyphenate IM SDK (not served here): users come from the
// provider set with EaseUI.setUserProfileProvider (none: unknown users, shown by user name).
package com.hyphenate.easeui.utils;

import android.widget.TextView;

import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

public class EaseUserUtils {
    public static EaseUser getUserInfo(String username) {
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        return provider == null ? null : provider.getUser(username);
    }

    public static void setUserNick(String username, TextView textView) {
        if (textView == null) return;
        EaseUser user = getUserInfo(username);
        textView.setText(user != null ? user.getNick() : username);
    }
}
