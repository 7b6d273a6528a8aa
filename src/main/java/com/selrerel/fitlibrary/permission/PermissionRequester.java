/*
 * Each from call creates a new requester that holds a context and a list of items. start collects
 * the permissions not yet granted, without duplicates. It then either reports at once, or adds a
 * headless RequestFragment, commits it synchronously and asks the system through it. When the
 * system answers, the fragment removes itself and runs a Runnable that re-checks every item and
 * reports, so the callback sees current grants rather than the raw result arrays. report walks the
 * items in order with the per-item methods; for requestAll it then calls onGranted or onDenied.
 */
package com.selrerel.fitlibrary.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 运行时权限申请
 * from(context).request(item, callback) 申请一项；from(context).permissions(list).requestAll(callback) 申请多项。
 * 只申请尚未授予的权限；context 是 FragmentActivity 时通过一个不可见的 Fragment 向系统申请，结果按 PermissionCallback 报告。
 */
public class PermissionRequester {

    /**
     * Checked in onRequestPermissionsResult, so the fragment ignores results for any other request
     * code.
     */
    private static final int REQUEST_CODE = 0x70;
    private static final String FRAGMENT_TAG = "com.selrerel.fitlibrary.permission.PermissionRequester";

    private final Context context;
    private List<PermissionItem> items = new ArrayList<>();

    private PermissionRequester(Context context) {
        this.context = context;
    }

    public static PermissionRequester from(Context context) {
        return new PermissionRequester(context);
    }

    /**
     * 设置要申请的权限
     */
    public PermissionRequester permissions(List<PermissionItem> items) {
        // Copies the list, so later changes to the caller's list do not alter what start and
        // report iterate.
        this.items = new ArrayList<>(items);
        return this;
    }

    /**
     * 申请一项权限，只报告这一项的 onPermissionGranted / onPermissionDenied
     */
    public void request(PermissionItem item, PermissionCallback callback) {
        // Replaces any list set through permissions. The singleton list cannot be modified, which
        // is fine because it is only read.
        items = Collections.singletonList(item);
        start(callback, false);
    }

    /**
     * 申请全部权限，逐项报告后再报告 onGranted 或 onDenied
     */
    public void requestAll(PermissionCallback callback) {
        start(callback, true);
    }

    private void start(final PermissionCallback callback, final boolean reportAll) {
        List<String> missing = new ArrayList<>();
        for (PermissionItem item : items) {
            // Duplicates are matched by system permission name, so two items for the same
            // permission are requested once but still reported twice, each at its own index.
            if (!isGranted(item) && !missing.contains(item.permission)) {
                missing.add(item.permission);
            }
        }
        // Nothing to ask, or no activity to ask from: report the current state.
        if (missing.isEmpty() || !(context instanceof FragmentActivity)) {
            report(callback, reportAll);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.onResult = new Runnable() {
            @Override
            public void run() {
                report(callback, reportAll);
            }
        };
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG).commitNow();
        // commitNow above attaches the fragment synchronously. requestPermissions needs a fragment
        // that is attached to its activity, so the fragment is ready when this runs.
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    private boolean isGranted(PermissionItem item) {
        return ContextCompat.checkSelfPermission(context, item.permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void report(PermissionCallback callback, boolean reportAll) {
        if (callback == null) {
            return;
        }
        boolean allGranted = true;
        // Indices are positions in items. With two items where only the first is granted, this
        // calls onPermissionGranted(name0, 0), then onPermissionDenied(name1, 1), and then
        // onDenied when reportAll is set.
        for (int i = 0; i < items.size(); i++) {
            PermissionItem item = items.get(i);
            if (isGranted(item)) {
                callback.onPermissionGranted(item.permissionName, i);
            } else {
                allGranted = false;
                callback.onPermissionDenied(item.permissionName, i);
            }
        }
        if (reportAll) {
            if (allGranted) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
    }

    /**
     * 接收系统的申请结果，收到后移除自己
     */
    public static class RequestFragment extends Fragment {

        Runnable onResult;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            if (getFragmentManager() != null) {
                // commitAllowingStateLoss lets the removal go through even when the result arrives
                // after the activity has saved its state.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (onResult != null) {
                // report re-checks each permission instead of reading grantResults, so the
                // callback reflects the state at this moment.
                onResult.run();
            }
        }
    }
}
