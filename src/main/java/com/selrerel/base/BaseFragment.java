/*
 * Base fragment that inflates the layout resolved for the subclass without attaching it, and then,
 * once the view exists, calls initData, setToolbar and initView in that order. mContext is
 * captured in onAttach, so it is set before any of those steps run.
 */
package com.selrerel.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrerel.util.LayoutKtKt;

/**
 * Fragment 基类
 * 布局来自 @PageLayout
 */

public abstract class BaseFragment extends Fragment {

    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutKtKt.getLayoutResId(this), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view exists from here on, so all three steps may use it.
        initData();
        setToolbar(savedInstanceState);
        initView();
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
    public abstract void initView();
}
