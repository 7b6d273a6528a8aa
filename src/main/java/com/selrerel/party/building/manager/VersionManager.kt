/*
 * Checks a server-reported version against the installed one and, when the server's is newer,
 * walks the user through an update: a prompt dialog, a background download into the external cache
 * with a progress dialog, and an install intent. checkUpdateInfo must run first, because it sets
 * the URL, the description and apkPath, which the later steps read. The download runs on a worker
 * thread that writes the shared progress field and posts numbered messages to mHandler. mHandler
 * updates or dismisses downloadDialog and, on completion, installs the file only if its signatures
 * match the installed app.
 */
package com.selrerel.party.building.manager

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Message
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import com.selrerel.fitlibrary.util.IntentUtil
import com.selrerel.party.building.R
import com.selrerel.party.building.util.OnDialogClickListener
import com.selrerel.party.building.util.showDownDialog
import com.selrerel.party.building.util.showSingleDialog
import com.selrerel.util.topToast
import retrofit2.HttpException
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

class VersionManager(var mContext: Context) {
    private val newVersionMsg = "发现新版本"
    private val latestVersionMsg = "当前版本为最新版本！"

    /**
     * The !! makes construction throw when external storage is unavailable and externalCacheDir is
     * null; the folder name is appended straight onto that path string.
     */
    private val savePath: String = "${mContext.externalCacheDir!!.path}party/"
    private var apkPath: String? = null

    private lateinit var updateDesc: String

    private lateinit var apkUrl: String

    private var progress: Int = 0//更新进度

    private lateinit var downloadDialog: AlertDialog

    private val downUpdateWhat = 1
    private val downOverWhat = 2
    private lateinit var downView: View//更新进度条布局

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the class must be
     * created on a Looper thread (normally main) for the worker's messages to reach the UI.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                downUpdateWhat -> {//更新进度条
                    val pg = downView
                        .findViewById<ProgressBar>(R.id.pg_updata)
                    // Reads the shared progress at handling time, which may already be newer than
                    // when the message was posted.
                    pg.progress = progress
                }
                downOverWhat -> {//下载完成
                    downloadDialog.dismiss()
                    installApk(mContext)
                }
                // Codes 0 and 4 come from the exception mapping in downloadApk; the 5 it also
                // posts lands in the else branch.
                0 -> {
                    mContext.topToast("网络连接失败～")
                    downloadDialog.dismiss()
                }
                4 -> {
                    mContext.topToast("找不到资源文件～")
                    downloadDialog.dismiss()
                }
                else -> {
                    mContext.topToast("网络异常,请稍后重试～")
                    downloadDialog.dismiss()
                }
            }
        }
    }

    /**
     * When isShow is false and no newer version exists, nothing is shown, which suits a silent
     * check at startup.
     */
    fun checkUpdateInfo(serviceVersion: String?, url: String, updateDesc: String, mandatory: String, isShow: Boolean = true) {
        this.updateDesc = updateDesc
        this.apkUrl = url
        try {
            val packageInfo = mContext.packageManager.getPackageInfo(mContext.packageName, 0)
            val versionName = packageInfo.versionName//获取当前应用的版本号
            this.updateDesc = updateDesc
            this.apkUrl = url
            //如果获取到最新版本大于当前版本，则直接显示弹窗
            if (versionName != null && serviceVersion != null && compareVersion(versionName, serviceVersion) < 0 && null != apkUrl) {
                // The timestamp makes each check use a new file; for serviceVersion "2.0.1" at
                // time T the name ends in "party2.0.1T.apk".
                apkPath = savePath + "party" + serviceVersion+ System.currentTimeMillis() + ".apk"
                // Any value other than "N", including an empty string, opens the single-button
                // dialog; only "N" opens the two-button one with a decline choice.
                if (mandatory != "N") {
                    showNoticeDialog()//是否强制更新
                } else {
                    showMandatoryDialog()
                }
            } else if (isShow) {
                showNoticeToast()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

    }

    // Compares dotted versions part by part as numbers, so "1.10.0" is newer than "1.9.0".
    private fun compareVersion(a: String, b: String): Int {
        val x = a.split(".")
        val y = b.split(".")
        for (i in 0 until maxOf(x.size, y.size)) {
            // A missing or non-numeric part counts as 0, so "1.2" against "1.2.1" gives 0 - 1 = -1
            // (older), and "1.2" equals "1.2.0".
            val d = (x.getOrNull(i)?.toIntOrNull() ?: 0) - (y.getOrNull(i)?.toIntOrNull() ?: 0)
            if (d != 0) return d
        }
        return 0
    }

    private fun showNoticeDialog() {
        mContext.showSingleDialog(newVersionMsg, updateDesc, "下载更新", false, object : OnDialogClickListener {
            override fun onRight() {
                showDownloadDialog()
            }
        })
    }

    private fun showNoticeToast() {
        //如果是手动检查,提示当前已是最新版本
        mContext.topToast(latestVersionMsg)
    }

    private fun showMandatoryDialog() {
        mContext.showDownDialog(R.string.string_version_updata, updateDesc, "不更新", "下载更新", listener = object : OnDialogClickListener {
            override fun onRight() {
                showDownloadDialog()
            }
        })
    }

    private fun showDownloadDialog() {
        val builder = AlertDialog.Builder(mContext)
        builder.setCancelable(false)
        downView = LayoutInflater.from(mContext).inflate(R.layout.updata_progressbar, null)
        builder.setView(downView)
        // downloadDialog and downView are lateinit, so both must be assigned before downloadApk
        // starts, or the first handler message would throw.
        downloadDialog = builder.show()
        downloadDialog.setCanceledOnTouchOutside(false)

        downView
                .findViewById<AppCompatTextView>(R.id.dialog_title).text = "正在下载..."
        downView
                .findViewById<AppCompatButton>(R.id.dialog_ok).text = "隐藏"
        downView
                .findViewById<AppCompatButton>(R.id.dialog_ok)
                .setOnClickListener { downloadDialog.dismiss() }
        downloadApk()
    }

    private fun downloadApk() {
        thread {
            try {
                val url = URL(apkUrl)
                //创建连接
                val conn = url.openConnection() as HttpURLConnection
                conn.connect()
                val length = conn.contentLength
                //创建输入流
                val `is` = conn.inputStream
                //下载文件夹路径
                val file = File(savePath)
                //判断文件目录是否存在
                if (!file.exists()) {
                    // mkdir creates only the last directory level, which works here because the
                    // cache directory's parent already exists.
                    file.mkdir()
                }
                val apkFile = File(apkPath)
                val fos = FileOutputStream(apkFile)
                //缓存
                val buf = ByteArray(1024)
                var count = 0
                //写入到文件中
                while (true) {
                    val numread = `is`.read(buf)
                    if (numread == -1) {
                        break
                    }
                    // count accumulates the bytes read, and progress is their share of
                    // contentLength truncated to an int, e.g. 300 of 1200 bytes gives 25.
                    count += numread
                    //计算进度条的当前位置
                    progress = (count.toFloat() / length * 100).toInt()
                    //更新进度条
                    //更新进度
                    mHandler.sendEmptyMessage(downUpdateWhat)
                    // 写入文件
                    fos.write(buf, 0, numread)
                }
                //下载完成
                mHandler.sendEmptyMessage(downOverWhat)
                fos.close()
                `is`.close()
            } catch (e: Exception) {
                // HttpURLConnection throws FileNotFoundException for a 404 response, and
                // FileOutputStream throws it when the file cannot be opened; either case posts 4.
                if ((e is HttpException) && e.code() == 404) {
                    mHandler.sendEmptyMessage(0)
                } else if (e is FileNotFoundException) {
                    mHandler.sendEmptyMessage(4)
                } else {
                    mHandler.sendEmptyMessage(5)
                }
                e.printStackTrace()
            }
        }
    }

    private fun installApk(context: Context) {
        val apkFile = File(apkPath)
        // A missing file ends the install silently, with no message to the user.
        if (!apkFile.exists()) {
            return
        }
        // A file that fails the signature check is deleted, so the next download starts over
        // rather than reusing it.
        if (!isSignedLikeInstalledApp(context, apkFile)) {
            apkFile.delete()
            return
        }
        val i = Intent(Intent.ACTION_VIEW)
        // NEW_TASK is needed because mContext may be a non-Activity context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        IntentUtil.setDataAndType(context, i, "application/vnd.android.package-archive", apkFile, true)
        context.startActivity(i)
    }

    private fun isSignedLikeInstalledApp(context: Context, apkFile: File): Boolean {
        val pm = context.packageManager
        // getPackageArchiveInfo returns null for a file that cannot be parsed as a package, and
        // the check rejects it.
        val archive = pm.getPackageArchiveInfo(apkFile.path, PackageManager.GET_SIGNATURES) ?: return false
        if (archive.packageName != context.packageName) {
            return false
        }
        val installed = try {
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        val archiveSigs = archive.signatures ?: return false
        val installedSigs = installed.signatures ?: return false
        // Comparing sets ignores order but needs exact equality, so an archive signed {A} against
        // an installed {A, B} is rejected, as is an empty archive list.
        return archiveSigs.isNotEmpty() && archiveSigs.toSet() == installedSigs.toSet()
    }
}
