/*
 * Banner page contract: create a view, then bind each position's data to it.
 */
package com.selrerel.adapter;

import android.content.Context;
import android.view.View;

public interface BannerHolder<T> {
    View createView(Context context);

    void bindView(Context context, int position, T data);
}
