// Stand-in for the Hyphenate IM SDK's utilities (not served here): the task questions, answered by
// ActivityManager.
package com.hyphenate.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class EasyUtils {
    private static ActivityManager.RunningTaskInfo topTask(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0);
    }

    /** Whether the app's top task holds a single activity (false when unknown). */
    public static boolean isSingleActivity(Context context) {
        ActivityManager.RunningTaskInfo task = topTask(context);
        return task != null && task.numActivities == 1;
    }

    /** The class name of the top activity, or null when unknown. */
    public static String getTopActivityName(Context context) {
        ActivityManager.RunningTaskInfo task = context == null ? null : topTask(context);
        return task == null || task.topActivity == null ? null : task.topActivity.getClassName();
    }
}
