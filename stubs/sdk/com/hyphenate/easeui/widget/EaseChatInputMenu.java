// Stand-in for the EaseUI library of the Hyphenate IM SDK (not served here): the chat's input menu:
// the primary menu (text field, "+", send) and the extend menu, whose items are registered by id and
// report clicks to their listener. Send hands the typed text to the listener and clears the field.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.hyphenate.easeui.R;

public class EaseChatInputMenu extends LinearLayout {
    public interface ChatInputMenuListener {
        void onSendMessage(String content);
    }

    public interface EaseChatExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }

    private EaseChatPrimaryMenu primaryMenu;
    private LinearLayout extendMenu;
    private ChatInputMenuListener listener;

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        primaryMenu = findViewById(R.id.ease_primary_menu);
        extendMenu = findViewById(R.id.ease_extend_menu);
        findViewById(R.id.ease_btn_more).setOnClickListener(v ->
                extendMenu.setVisibility(isExtendMenuShown() ? GONE : VISIBLE));
        findViewById(R.id.ease_btn_send).setOnClickListener(v -> {
            String content = primaryMenu.getEditText().getText().toString();
            if (content.trim().isEmpty()) return;
            primaryMenu.getEditText().setText("");
            if (listener != null) listener.onSendMessage(content);
        });
    }

    public EaseChatPrimaryMenu getPrimaryMenu() {
        return primaryMenu;
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    public void registerExtendMenuItem(int nameRes, int drawableRes, final int itemId,
                                       final EaseChatExtendMenuItemClickListener listener) {
        Button item = new Button(getContext());
        item.setId(itemId);
        item.setText(nameRes);
        item.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        item.setOnClickListener(v -> listener.onClick(itemId, v));
        extendMenu.addView(item);
    }

    public boolean isExtendMenuShown() {
        return extendMenu.getVisibility() == VISIBLE;
    }

    public void hideExtendMenuContainer() {
        extendMenu.setVisibility(GONE);
    }
}
