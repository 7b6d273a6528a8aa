/*
 * Builds a one-second countdown for a send-code button and records the remaining time in a static
 * field shared by all timers. The field is -1 when no timer has ticked or the last one has
 * finished, and a timer runs only after start() is called on it.
 */
package com.selrerel.util;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CountDownHelper {

    // 单位为毫秒
    private static long remainingMillis = -1;

    public static long getRemainingMillis() {
        return remainingMillis;
    }

    public static CountDownTimer createTimer(long seconds, TextView button){
        return new CountDownTimer(seconds*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds left, e.g. 59500 ms becomes "59s". The
                // button is never disabled here, only re-enabled when the countdown finishes.
                remainingMillis = millisUntilFinished;
                if (button != null){
                    button.setText(millisUntilFinished/1000 + "s");
                }

            }

            @Override
            public void onFinish() {
                remainingMillis = -1;
                if (button != null){
                    button.setText("发送验证码");
                    button.setEnabled(true);
                }
            }
        };
    }
}
