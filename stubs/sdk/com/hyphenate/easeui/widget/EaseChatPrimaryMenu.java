// Stand-in for the EaseUI library of the Hyphenate IM SDK (not served here): the input row (text
// field, "+" for the extend menu, send button) of the chat's input menu.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hyphenate.easeui.R;

public class EaseChatPrimaryMenu extends LinearLayout {
    public EaseChatPrimaryMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText getEditText() {
        return findViewById(R.id.ease_edit_message);
    }
}
