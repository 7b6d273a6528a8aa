/*
 * Static helpers that hide, show or toggle the soft keyboard through InputMethodManager, either
 * for an Activity's window or for a given EditText, some of them also swapping its hint. The rest
 * measure the screen: the navigation and status bar heights, a guess at keyboard visibility from
 * the decor view against the visible display frame, and whether a touch lies outside a
 * LinearLayout.
 */
package com.selrerel.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

public class KeyboardUtil {
    /**
     * 隐藏软键盘
     * @param context
     */
    public static void hideSoftInput(Activity context){
        // peekDecorView returns null before the window's decor exists; then there is no window
        // token and nothing is hidden.
        View view = context.getWindow().peekDecorView();
        if (view != null){
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * 隐藏软键盘
     * @param context
     */
    public static void hideSoftInputAndClearFocus(Context context, EditText editText){
        editText.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED, as
        // toggleSoftInput below does.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 显示软键盘
     * @param context
     */
    public static void showSoftInput(Context context, EditText editText){
        // InputMethodManager shows input only for the focused view, so the field is made focusable
        // and focused first.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * 隐藏软键盘，并设置提示文字
     * @param context
     */
    public static void hideSoftInputWithHint(Context context, EditText editText, int hintResId){
        editText.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.setHint(hintResId);
    }

    /**
     * 显示软键盘，并设置提示文字
     * @param context
     */
    public static void showSoftInputWithHint(Context context, EditText editText, int hintResId){
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
        editText.setHint(hintResId);
    }

    /**
     * 切换软键盘状态
     * @param context
     */
    public static void toggleSoftInput(Context context, EditText editText){
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The toggle acts on the keyboard as a whole, not on editText. SHOW_FORCED keeps the
        // keyboard up until it is explicitly hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static boolean isKeyboardShowing(Activity activity) {
        int navigationBarHeight = getNavigationBarHeight(activity);

        int heightDifference = activity.getWindow().getDecorView().getHeight() - navigationBarHeight;
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Take a 2340 px decor view with a 126 px navigation bar, which leaves 2214. With no
        // keyboard the visible frame ends at 2214 and the result is 0. A 900 px keyboard moves the
        // frame's bottom to 1314 and gives 900. Any nonzero result, even a negative one, counts as
        // showing.
        int keyboardHeight = heightDifference - rect.bottom;
        return keyboardHeight != 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static int getNavigationBarHeight(Activity activity) {
        DisplayMetrics usableMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(usableMetrics);
        int usableHeight = usableMetrics.heightPixels;
        // getMetrics gives the height without system decorations and getRealMetrics gives the full
        // height, both in the same object, so the usable height must be read before this call
        // overwrites it. getRealMetrics needs API 17.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(usableMetrics);
        int realHeight = usableMetrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        }
        return 0;
    }

    /**
     * 状态栏高度（px），取系统的 status_bar_height，取不到时为 0
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static boolean isTouchOutside(View view, MotionEvent event) {
        // A null view or any view that is not a LinearLayout returns false.
        if (view != null && (view instanceof LinearLayout)) {
            // 获得当前view在窗口中的位置
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getWidth();
            int bottom = top + view.getHeight();
            // The comparisons are strict, so a touch exactly on an edge counts as outside, and the
            // event's coordinates are compared as given against the view's position in the window.
            // For example, a 1080 × 300 view at (0, 200) counts a touch as inside only when 200 <
            // y < 500.
            if (((event.getX() > left) && (event.getX() < right)
                    && (event.getY() > top) && (event.getY() < bottom))) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

}
