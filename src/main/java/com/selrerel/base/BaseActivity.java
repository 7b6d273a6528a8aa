/*
 * Base activity that runs screen adaptation first, inflates the layout resolved for the subclass,
 * and then calls readIntentExtras, initData, setToolbar and initView in that fixed order.
 * mContext, getContext and getActivity all return the activity itself.
 */
package com.selrerel.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.selrerel.util.LayoutKtKt;
import com.selrerel.util.ScreenAdapter;

/**
 * Activity 基类
 * 布局来自 @PageLayout，屏幕适配方向来自 @Enabled
 */

public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 屏幕适配
        ScreenAdapter.adapt(this, LayoutKtKt.getOrientation(this));
        // The adaptation call above comes before this and before setContentView, so whatever it
        // sets is already in effect when the layout is inflated.
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(LayoutKtKt.getLayoutResId(this));
        // setToolbar reads what readIntentExtras and initData set, and every step may use views.
        readIntentExtras();
        initData();
        setToolbar(savedInstanceState);
        initView();
    }

    /**
     * 读取 Intent 参数
     */
    public void readIntentExtras() {

    }

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 设置标题栏
     */
    public abstract void setToolbar(@Nullable Bundle savedInstanceState);

    /**
     * 初始化视图
     */
    public void initView() {

    }

    /**
     * 页面的 Context（Kotlin 中也可写作 context）
     */
    public Context getContext() {
        return this;
    }

    /**
     * 页面本身（Kotlin 中也可写作 activity）
     */
    public Activity getActivity() {
        return this;
    }
}
