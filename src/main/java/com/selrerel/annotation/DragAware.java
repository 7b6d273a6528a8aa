package com.selrerel.annotation;

/**
 * 是否可以被Drag
 */

public interface DragAware {
    // 开始被拖动
    void onDragStart();
    // 被拖动结束
    void onDragEnd();
}
