/*
 * Groups constant strings; its nested class holds the service name string for push-notification
 * permission.
 */
package com.selrerel.party.building;

public final class BuildingPermissions {

    /**
     * 推送服务
     */
    public static final class GetuiPermission {

        public static final String serviceName = "getui.permission.GetuiService.com.emof.party.building";
    }

}
