/*
 * RecyclerView adapter with an optional single header row at position 0, plus drag-to-move and
 * swipe-to-remove. Every conversion between adapter positions and data indices adds or subtracts
 * headerCount: counting, binding, refreshing, and the ItemTouchListener move and remove callbacks.
 * The header view is wrapped in a holder that binds nothing. Item views and holders come from the
 * subclass through inflate and holder, and each holder binds itself from a data index.
 */
package com.selrerel.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.selrerel.annotation.ItemTouchListener;

import java.util.Collections;
import java.util.List;

/**
 * base 适配器
 * 支持header 拖拽
 */

public abstract class BaseHeaderAdapter<T> extends RecyclerView.Adapter implements ItemTouchListener {

    /**
     * Public, so subclasses and callers read rows directly. It may be null, which getItemCount
     * treats as empty.
     */
    public List<T> data;
    private View headerView;

    /**
     * Header rows get type 0 and all data rows type 1. Unless getItemViewType is overridden, a
     * subclass's inflate and holder therefore only ever see TYPE_ITEM.
     */
    public final int TYPE_HEADER = 0;
    public final int TYPE_ITEM = 1;

    /**
     * 1 when a header view was given, else 0; adapter positions are data indices plus this.
     */
    public int headerCount = 0;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // createHolder only returns BaseViewHolder instances, so the cast holds for every holder
        // this adapter created.
        bindViewHolder((BaseViewHolder) holder, position);
    }

    /**
     * A null header leaves headerCount at 0 and headerView null, so isHeaderPosition is false
     * everywhere.
     */
    public BaseHeaderAdapter(List<T> data, View header) {
        if (header != null) {
            headerCount = 1;
            headerView = header;
        }
        this.data = data;
    }

    /**
     * 刷新全部数据
     */
    public void setData(List<T> data) {
        // Does not notify the RecyclerView; refresh it after calling.
        this.data = data;
    }

    /**
     * 创建ViewHolder
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {

        // 如果是头部，则直接返回无需创建布局
        return viewType == TYPE_HEADER ? new HeaderViewHolder(headerView) : holder(inflate(parent, viewType), viewType);
    }

    /**
     * 创建Item View
     * @param parent parent
     * @param viewType viewType
     * @return View
     */
    public abstract View inflate(ViewGroup parent, int viewType);

    /**
     * 构建ViewHolder
     * @param itemView itemView
     * @param viewType viewType
     * @return ViewHolder
     */
    public abstract BaseViewHolder holder(View itemView, int viewType);

    /**
     * 获取adapter中元素的总数
     * @return int
     */
    @Override
    public int getItemCount() {
        // Null data still shows the header on its own.
        return data == null ? headerCount : data.size() + headerCount;
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        if (!isHeaderPosition(position)) {
            // Header rows are never bound. Items get their data index, e.g. adapter position 3
            // with a header binds index 2.
            holder.onBindViewHolder(position - headerCount);
        }
    }

    /**
     * Wraps the given header view as is; bind has nothing to do.
     */
    public static class HeaderViewHolder extends BaseViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindViewHolder(int position) {

        }
    }

    @Override
    public int getItemViewType(int position) {
        return (isHeaderPosition(position)) ? TYPE_HEADER : TYPE_ITEM;
    }

    public boolean isHeaderPosition(int position) {
        // Only position 0, and only when a header exists.
        return (headerCount != 0) && (position == 0);
    }

    /**
     * 刷新某个节点
     */
    public void refreshItem(int position) {
        // Takes a data index and shifts it past the header.
        notifyItemChanged(position + headerCount);
    }

    // 上下拖拽
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Drag callbacks pass adapter positions, and both are shifted to data indices before the
        // swap. For example, with a header, moving row 2 to row 3 swaps data[1] and data[2], while
        // the notification keeps the adapter positions.
        Collections.swap(data, fromPosition - headerCount, toPosition - headerCount);
        notifyItemMoved(fromPosition, toPosition);
    }

    // 左右滑动删除
    @Override
    public void onItemRemove(int position) {
        // The data entry is removed first and the notification uses the unshifted adapter
        // position, so the count the RecyclerView reads afterwards is one lower, matching the
        // removal.
        data.remove(position - headerCount);
        notifyItemRemoved(position);
    }


}
