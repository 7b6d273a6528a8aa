package com.selrerel.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * ViewHolder 基类
 */

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Receives the data index, with any header row already subtracted by BaseHeaderAdapter.
     */
    public abstract void onBindViewHolder(int position);

}
