package com.selrerel.base;

import android.os.Bundle;

/**
 * View 基类接口
 */

public interface BaseView {

    // 显示loading
    void showLoading();
    // 隐藏Loading
    void hideLoading();
    // 状态恢复
    void restoreState(Bundle savedInstanceState);

}
