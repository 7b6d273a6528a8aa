/*
 * Implemented by callers of PermissionRequester. It calls the per-item methods in list order, and
 * calls the overall pair only for requestAll.
 */
package com.selrerel.fitlibrary.permission;

/**
 * 权限申请结果
 * 每项权限的结果用 onPermissionGranted / onPermissionDenied 报告（权限的显示名称和它在申请列表中的位置）；
 * 同时申请多项时，最后再用 onGranted（全部授予）或 onDenied（有未授予的）报告总结果。
 */
public interface PermissionCallback {

    void onDenied();

    void onGranted();

    void onPermissionDenied(String permission, int position);

    void onPermissionGranted(String permission, int position);
}
