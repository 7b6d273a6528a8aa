package com.selrerel.annotation;

/**
 * 拖拽和侧滑删除RV事件监听器
 */

public interface ItemTouchListener {
    /***
     * 拖拽时，数据重新排列
     * @param fromPosition 拖动的位置
     * @param toPosition 释放的位置
     */
    void onItemMove(int fromPosition, int toPosition);
    /***
     * 侧滑删除
     * @param position 位置
     */
    void onItemRemove(int position);
}
