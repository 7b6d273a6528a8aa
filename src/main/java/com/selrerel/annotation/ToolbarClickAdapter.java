/*
 * Gives OnToolbarTwoClickListener an empty base, usable where one of the two buttons needs no
 * action.
 */
package com.selrerel.annotation;

/**
 * 空实现
 */

public class ToolbarClickAdapter implements OnToolbarTwoClickListener {

    /**
     * Both clicks do nothing; subclass to handle only one.
     */
    @Override
    public void onLeftClick() {

    }

    @Override
    public void onRightClick() {

    }
}
