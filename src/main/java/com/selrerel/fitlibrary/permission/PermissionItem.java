/*
 * Plain holder for one permission. PermissionRequester checks and requests permission and reports
 * permissionName through PermissionCallback; the requester does not read permissionIconRes.
 */
package com.selrerel.fitlibrary.permission;

import android.support.annotation.DrawableRes;

/**
 * 一项运行时权限：系统权限名、显示给用户的名称和图标
 */
public class PermissionItem {

    public String permission;
    public String permissionName;
    @DrawableRes
    public int permissionIconRes;

    public PermissionItem(String permission, String permissionName, @DrawableRes int permissionIconRes) {
        this.permission = permission;
        this.permissionName = permissionName;
        this.permissionIconRes = permissionIconRes;
    }
}
