/*
 * Drives RecyclerView drag-and-drop and swipe through ItemTouchHelper, and forwards each accepted
 * move and each completed swipe to an ItemTouchListener as adapter positions. A long press starts
 * a drag. Grid layouts drag in four directions with no swipe, while other layouts drag vertically
 * and swipe horizontally. ViewHolders that implement DragAware are told when a drag starts and
 * when the item is released, and swiped items fade as they slide.
 */
package com.selrerel.util;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.selrerel.annotation.DragAware;
import com.selrerel.annotation.ItemTouchListener;

/**
 * 关于拖拽的回调
 */

public class DragCallback extends ItemTouchHelper.Callback {
    /***
     * 拖拽结束后恢复的透明度
     */
    public static final float DEFAULT_ALPHA = 1f;
    /***
     * 拖动监听器
     */
    private final ItemTouchListener listener;

    public DragCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    /***
     * 是否支持长按拖动
     * @return 是否支持长按拖动
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            /***
             * 如果是GridLayoutManager，允许往左右移动
             */
            final int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Moves between different view types are refused, so a row of one view type cannot be
        // swapped with a row of another. Returning true tells ItemTouchHelper the move was
        // accepted.
        if (source.getItemViewType()!=target.getItemViewType()) {
            return false;
        }
        if (listener!=null) {
            listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (listener!=null) {
            // Called once a swipe passes the threshold; the listener receives the swiped row's
            // adapter position.
            listener.onItemRemove(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes a null holder when the state returns to idle. instanceof is false
        // for null, so no cast is attempted then.
        if (actionState==ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof DragAware) {
            ((DragAware) viewHolder).onDragStart();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Restores the alpha that onChildDraw lowers during a swipe, so a swipe that springs back
        // leaves the row fully opaque.
        viewHolder.itemView.setAlpha(DEFAULT_ALPHA);
        if (viewHolder instanceof DragAware) {
            ((DragAware) viewHolder).onDragEnd();
        }
    }

    @Override
    public void onChildDraw(
            Canvas c,
            RecyclerView recyclerView,
            RecyclerView.ViewHolder viewHolder,
            float dx,
            float dy,
            int actionState,
            boolean isCurrentlyActive
    ) {
        if (actionState==ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Opacity falls with swipe distance: 270 px on a 1080 px row gives 1 - 0.25 = 0.75,
            // and it reaches 0 at a full row width. The translation is set here instead of by
            // super, while drags keep the default drawing.
            float alpha = DEFAULT_ALPHA - Math.abs(dx) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dx);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dx, dy, actionState, isCurrentlyActive);
        }
    }


}
