/*
 * Context extensions that hand a URL to an outside app, open a local file through a content URI,
 * and stream an OkHttp response body into a folder beside the external cache. downFile writes
 * nothing itself; it asks the user to pick an app to view the URL.
 */
package com.selrerel.party.building.manager

import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import com.selrerel.util.topToast
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/*
 * 下载文件，url：下载地址，file_name：文件名称
 */

fun Context.downFile(file_name: String, url: String) {
    val uri = Uri.parse(url)
    val intent = Intent(Intent.ACTION_VIEW, uri)

    // Checking for a handler first avoids ActivityNotFoundException when no app can view the URL;
    // a toast is shown instead.
    if (intent.resolveActivity(packageManager) != null) {
        intent.resolveActivity(packageManager)
        startActivity(Intent.createChooser(intent, "请选择浏览器"))
    } else {
        topToast("没有匹配的程序")
    }
}

private fun Context.openFile(file: File) {
    try {
        val intent = Intent("android.intent.action.VIEW")
        intent.addCategory("android.intent.category.DEFAULT")
        // Android 7.0及以上不再允许用 file://格式的URI去跳转 以后无法共享Uri传递给外部应用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // NEW_TASK lets the activity start when the receiver is not an Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val values = ContentValues(1)
        values.put(MediaStore.Images.Media.DATA, file.absolutePath)
        // The path is inserted as a MediaStore image row, and the returned content URI is sent
        // with a Word document type.
        intent.setDataAndType(contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values), "application/msword")
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        topToast("没有找到可以打开文件的应用，请先到应用市场下载相关应用！")
    }

}

private fun Context.writeResponseBodyToDisk(filename: String, body: ResponseBody): Boolean {
    try {
        var file: File? = null

        file = externalCacheDir

        // The folder name is the cache path with "file" appended directly, so /x/cache becomes
        // /x/cachefile.
        val downloadDir = File(file!!.path + "file")

        if (!downloadDir.exists()) {
            downloadDir.mkdirs()
        }
        val pdfFile = File(downloadDir, filename)


        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null

        try {
            val buffer = ByteArray(4096)

            // contentLength is -1 when the size is unknown, and that value then shows in the
            // progress log.
            val fileSize = body.contentLength()
            var fileSizeDownloaded: Long = 0

            inputStream = body.byteStream()
            outputStream = FileOutputStream(pdfFile)

            while (true) {
                val read = inputStream.read(buffer)

                // read returns -1 at end of stream; any other value is the number of bytes to
                // write from the buffer.
                if (read == -1) {
                    break
                }

                outputStream.write(buffer, 0, read)

                fileSizeDownloaded += read.toLong()

                Log.d("-------", "file download: $fileSizeDownloaded of $fileSize")
            }

            outputStream.flush()

            return true
        } catch (e: IOException) {
            return false
        } finally {
            // Both streams are closed whether the copy finished or threw; an IOException from
            // close reaches the outer catch, which also returns false.
            if (inputStream != null) {
                inputStream.close()
            }

            if (outputStream != null) {
                outputStream.close()
            }
        }
    } catch (e: IOException) {
        Log.d("--", e.message)
        return false
    }

}
