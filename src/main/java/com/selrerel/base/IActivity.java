package com.selrerel.base;

/**
 * Activity 基类接口
 */

public interface IActivity {

    // 设置布局之前调用
    void beforeSetContentView();

    // Presenter 创建之后调用
    void afterSetPresenter();

}
