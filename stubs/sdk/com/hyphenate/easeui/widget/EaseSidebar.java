// Stand-in for the EaseUI library of the Hyphenate IM SDK (not served here): the letter index beside
// a contact list. It only keeps the list it is given; it draws no letters.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class EaseSidebar extends View {
    private ListView listView;

    public EaseSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The list is kept but never scrolled. EaseUI's sidebar moves the list to the section of the
     * letter that is touched.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
    }
}
