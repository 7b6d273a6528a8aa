/*
 * Edit text that shows a clear icon at its right edge while it has focus and holds text, and
 * empties itself when a touch lifts over that icon. Focus and text listeners registered in init
 * both drive setClearIconVisible. That method swaps only the right compound drawable, and
 * onTouchEvent treats a non-null right drawable as meaning the icon is showing. A static shake
 * animation is offered for signalling bad input.
 */
package com.selrerel.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.selrerel.R;

/**
 * 功能：带删除键的输入框
 */

public class ClearWriteEditText extends AppCompatEditText implements OnFocusChangeListener, TextWatcher {
    /**
     * 删除按钮的引用
     */
    private Drawable mClearDrawable;

    public ClearWriteEditText(Context context) {
        this(context, null);
    }

    public ClearWriteEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearWriteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        //获取删除按钮图片
        mClearDrawable = getResources().getDrawable(R.drawable.ic_clear);
        // setCompoundDrawables draws a drawable using its existing bounds, so they are set here to
        // the intrinsic size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());

        // Starts hidden; it appears only after focus plus non-empty text.
        setClearIconVisible(false);
        // 设置焦点改的改变监听
        setOnFocusChangeListener(this);
        //设置输入框里面内容发生改变的监听
        addTextChangedListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every text change, so the icon appears when the first character is typed and
        // goes when the text is emptied.
        setClearIconVisible(s.length() > 0);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        //画出 删除按钮
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 点击删除按钮时清空输入内容
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Slot 2 is the right drawable, non-null only while the clear icon is shown, so hidden
        // icons ignore taps.
        if (this.getCompoundDrawables()[2] != null) {
            //抬起位置是否在删除按钮的宽度范围内
            boolean touchable = event.getAction() == MotionEvent.ACTION_UP
                                && event.getX() > (getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth())
                                && (event.getX() < ((getWidth() - getPaddingRight())));
            //如果点中 就清空文本
            if (touchable) {
                // Clearing fires onTextChanged with empty text, which then hides the icon.
                setText("");
            }
        }

        // The event still reaches the normal edit text handling, including after a clear.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus always hides the icon; gaining it shows the icon only if text is present.
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 设置晃动动画
     */
    public void startShakeAnimation() {
        this.startAnimation(createShakeAnimation(3));
    }

    /**
     * 晃动动画
     *
     * @param counts 晃动次数
     */
    public static Animation createShakeAnimation(int counts) {
        // Moves from 0 to 10 px horizontally; CycleInterpolator runs a sine wave counts times, so
        // the view swings right and left of its spot over 500 ms.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

    public Drawable getClearDrawable() {
        return mClearDrawable;
    }

    /**
     * The new drawable is first shown at the next visibility change, and its intrinsic width sets
     * the touch zone.
     */
    public void setClearDrawable(Drawable mClearDrawable) {
        this.mClearDrawable = mClearDrawable;
    }

}
