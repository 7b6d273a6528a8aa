/*
 * Base activity that builds its layout from class annotations and ties a presenter to the activity
 * lifecycle. onCreate adapts the screen before super.onCreate, then runs beforeSetContentView,
 * inflates the layout from getLayoutResId, creates the presenter with setPresenter and registers
 * it as a lifecycle observer. After that it calls afterSetPresenter and then restoreState.
 * onDestroy unregisters the presenter before the superclass teardown.
 */
package com.selrerel.base

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.Window
import android.view.inputmethod.InputMethodManager
import com.selrerel.util.ScreenAdapter
import com.selrerel.util.getLayoutResId
import com.selrerel.util.getOrientation

/**
 * AppCompatActivity基类
 */
abstract class BaseMvpActivity<P : BasePresenter> : AppCompatActivity(), IActivity, BaseView {

    lateinit var mContext: Context

    lateinit var mPresenter: P

    protected abstract fun setPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {

        // 屏幕适配
        ScreenAdapter.adapt(this, getOrientation())
        super.onCreate(savedInstanceState)
        // 隐藏默认标题
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        beforeSetContentView()
        setContentView(getLayoutResId())
        mContext = this
        mPresenter = setPresenter()
        // Presenter内存处理
        lifecycle.addObserver(mPresenter)
        afterSetPresenter()
        restoreState(savedInstanceState)
    }

    override fun onDestroy() {
        lifecycle.removeObserver(mPresenter)
        super.onDestroy()
    }

    /**
     * While a view holds focus, a touch hides the soft keyboard and returns the hide result,
     * skipping the default touch handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (currentFocus != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } else {
            super.onTouchEvent(event)
        }
    }
}
