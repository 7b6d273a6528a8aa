/*
 * Callback that receives the clicked RecyclerView ViewHolder, from which its position and views
 * can be reached.
 */
package com.selrerel.annotation;

import android.support.v7.widget.RecyclerView;

/**
 * ViewHolder 点击监听器
 */

public interface ViewHolderClickListener {
    void onItemClick(RecyclerView.ViewHolder viewHolder);
}
