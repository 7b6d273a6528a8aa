/*
 * Measures and clears the app's cache folders and Glide's image caches, and reports sizes as text
 * with two decimals. getTotalCacheSize walks the internal cache folder through getFolderSize, adds
 * the external one when storage is mounted, and formats the byte total as M, G or T. clearAllCache
 * deletes the internal cache folder and clears Glide's memory and disk caches. With external
 * storage mounted, it also deletes the external cache folder and two WebView databases. One shared
 * instance is reached through Manager.get().
 */
package com.selrerel.party.building.manager

import android.os.Environment
import android.os.Looper
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.selrerel.party.building.App
import java.io.File
import java.math.BigDecimal

class CacheManager {

    companion object Manager {

        /**
         * The getter creates the instance on first read and stores it, so get() below receives a
         * value.
         */
        private var instance: CacheManager? = null
            get() {
                if (field == null) {
                    field = CacheManager()
                }

                return field
            }


        fun get(): CacheManager {
            return instance!!
        }

    }


    /**
     * 获取总缓存包括ImageManager加载图片的缓存
     */
    @Throws(Exception::class)
    fun getTotalCacheSize(): String {
        var cacheSize = getFolderSize(App.get()?.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            cacheSize += getFolderSize(App.get()?.externalCacheDir)
        }
        // cacheDir already holds ImageManager加载图片的缓存 (image_manager_disk_cache).

        return getFormatSize(cacheSize.toDouble())
    }

    /**
     * 清除总的所有缓存包括ImageManager的缓存和应用内部的缓存
     */
    fun clearAllCache() {

        deleteDir(App.get()?.cacheDir)
        //ImageManager加载图片的缓存
        clearImageAllCache()
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {

            deleteDir(App.get()?.externalCacheDir)
            App.get()?.deleteDatabase("webview.db")
            App.get()?.deleteDatabase("webviewCache.db")
        }
    }

    private fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children = dir.list()!!

            // Children are removed depth first; the first child that fails to delete stops the
            // walk with false, leaving later entries and the folder itself in place.
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
        }
        return dir!!.delete()
    }

    /**
     * 清除ImageManager的磁盘缓存
     */
    private fun clearImageDiskCache() {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) { //主线程
                // Glide's disk cache clear must not run on the main thread, so from there it moves
                // to a new thread and returns before the clear ends.
                Thread(Runnable { Glide.get(App.get()).clearDiskCache() }).start()
            } else {
                Glide.get(App.get()).clearDiskCache()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 清除ImageManager的内存缓存
     */
    private fun clearImageMemoryCache() {
        try {
            // Glide's memory clear must run on the main thread; from any other thread nothing is
            // cleared.
            if (Looper.myLooper() == Looper.getMainLooper()) { //主线程
                Glide.get(App.get()).clearMemory()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun clearImageAllCache() {
        clearImageMemoryCache()
        clearImageDiskCache()
        val ImageManagerCacheDir = App.get()?.externalCacheDir?.toString()
        // Removes what remains of the image_manager_disk_cache folder under the external cache
        // directory, including the folder once it is empty.
        val dir = ImageManagerCacheDir + "/image_manager_disk_cache"
        deleteFolderFile(dir, true)
    }

    private fun getCacheSize(): String {
        var cacheSize = "0MB"
        try {
            // Measures only the image_manager_disk_cache folder inside the internal cache; the
            // "0MB" default stays only if an exception escapes before formatting.
            val cacheSizeIndex: Long = getFolderSize(File(App.get()?.cacheDir.toString() + "/image_manager_disk_cache"))
            cacheSize = getFormatSize(cacheSizeIndex.toDouble())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return cacheSize
    }

    @Throws(Exception::class)
    private fun getFolderSize(file: File?): Long {
        var size: Long = 0
        try {
            if (file != null) {
                val fileList = file.listFiles()
                // If listFiles returns null, for example for an unreadable folder, the loop
                // throws, the catch logs it and the bytes counted so far are returned.
                for (aFileList in fileList) {
                    // 如果下面还有文件
                    if (aFileList.isDirectory) {
                        size += getFolderSize(aFileList)
                    } else {
                        size += aFileList.length()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return size
    }


    private fun deleteFolderFile(filePath: String, deleteThisPath: Boolean) {
        if (!TextUtils.isEmpty(filePath)) {
            try {
                val file = File(filePath)
                if (file.isDirectory) {
                    // 如果下面还有文件
                    val files = file.listFiles()
                    for (file1 in files) {
                        deleteFolderFile(file1.absolutePath, true)
                    }
                }
                // Children are always passed true, so the whole tree is emptied; the top path goes
                // only when deleteThisPath is true and, for a folder, only if nothing was left in
                // it.
                if (deleteThisPath) {
                    if (!file.isDirectory) {
                        //  如果是文件，删除
                        file.delete()
                    } else {
                        // 目录
                        if (file.listFiles().isEmpty()) {
                            //  目录下没有文件或者目录，删除
                            file.delete()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    // 格式化单位
    private fun getFormatSize(size: Double): String {
        // Example: 5,242,880 bytes gives 5 megabytes, under one gigabyte, so "5.00M";
        // 1,610,612,736 bytes gives 1.5 gigabytes and "1.50G". Values round half up to two places.
        val megaByte = size / 1024 / 1024
        val gigaByte = megaByte / 1024
        val formatStr: String
        if (gigaByte < 1) {
            formatStr = BigDecimal(megaByte.toString())
                    .setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "M"
        } else {
            val teraBytes = gigaByte / 1024
            formatStr = if (teraBytes < 1) {
                BigDecimal(gigaByte.toString())
                        .setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toPlainString() + "G"
            } else {
                BigDecimal(teraBytes)
                        .setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toPlainString() + "T"
            }
        }
        return formatStr
    }

}
