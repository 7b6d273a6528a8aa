package com.selrerel.base;

/**
 * 标记接口
 */

public interface Marker {
}
