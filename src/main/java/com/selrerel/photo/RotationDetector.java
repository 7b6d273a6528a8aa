/*
 * Turns two-finger touch movement into rotation steps. It keeps the slope of the line through the
 * first two pointers, and on each move reports the angle change since the last move, with the
 * pointers' midpoint, to a RotateListener.
 */
package com.selrerel.photo;

import android.view.MotionEvent;

/**
 * 旋转监听器
 */

public class RotationDetector {
    //最大触发角度 超过此限制不进行通知
    private final static int maxAngle = 120;

    private float x1, y1, x2, y2, slope, lastSlope;
    private RotateListener listener;

    public RotationDetector(RotateListener listener) {
        this.listener = listener;
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Resets the baseline slope when a second pointer lands or one of two lifts, so
                // the next move measures from the current finger positions.
                if (event.getPointerCount() == 2) {
                    lastSlope = calculateSlope(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    slope = calculateSlope(event);
                    // atan maps slopes to -90..90 degrees, so a line turning through vertical
                    // jumps: slope 10 to -10 gives -84.3 minus 84.3, about -168.6, which the cap
                    // drops.
                    double angleA = Math.atan(slope);
                    double angleB = Math.atan(lastSlope);
                    double deltaAngle = Math.toDegrees(angleA) - Math.toDegrees(angleB);
                    if (Math.abs(deltaAngle) <= maxAngle) {
                        listener.onRotate((float) deltaAngle, (x1 + x2) / 2, (y1 + y2) / 2);
                    }
                    // The baseline advances even when the step was dropped, so the next move
                    // compares against this position.
                    lastSlope = slope;
                }
                break;
        }
    }

    /**
     * Also stores both pointers' coordinates, which onTouchEvent reuses for the midpoint; a
     * vertical line divides by zero, giving an infinite float slope.
     */
    private float calculateSlope(MotionEvent event) {
        x1 = event.getX(0);
        y1 = event.getY(0);
        x2 = event.getX(1);
        y2 = event.getY(1);
        return (y2 - y1) / (x2 - x1);
    }
}
