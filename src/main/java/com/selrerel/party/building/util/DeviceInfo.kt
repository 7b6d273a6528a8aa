/*
 * Context extensions that read the default display's width and height in pixels from
 * WindowManager, and this app's versionName from PackageManager.
 */
package com.selrerel.party.building.util

import android.content.Context
import android.content.pm.PackageManager
import android.view.WindowManager

fun Context.getDeviceWidth() : Int {
        val windowManager = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Display width and height give the size in the current orientation, so the two values
        // swap between portrait and landscape.
        return windowManager.defaultDisplay.width
    }

fun Context.getDeviceHeight() : Int {
        val windowManager = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return windowManager.defaultDisplay.height
    }

fun Context.getAppVersion() : String {
        // Stays "0" when the app's own package lookup fails.
        var version = "0"
        try {
            val pi = this.packageManager.getPackageInfo(this.packageName, 0)
            version = pi.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return version
    }
