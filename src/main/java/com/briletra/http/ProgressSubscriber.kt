/*
 * Bridges one RxJava request to a SubscriberListener and a loading dialog. onSubscribe keeps the
 * Disposable and may show the dialog. Every data, error or completion event dismisses the dialog
 * before anything else, and onError turns the exception into the listener's code and message.
 * Cancelling the dialog runs onCancelProgress, which disposes the request.
 */
package com.briletra.http

import android.app.Activity
import android.content.Context
import com.briletra.http.listener.OnProgressListener
import com.briletra.http.listener.SubscriberListener
import com.briletra.http.widget.LoadDialog
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import retrofit2.HttpException
import java.io.IOException

/**
 * Passes a response to listener.onNext. A failed request reaches listener.onError with the codes
 * ErrorHandler knows: 404 = no connection (or HTTP 404), 503 = server error, 405 = any other failure.
 * With showProgress a LoadDialog with loadingText is shown while the request runs; cancelling it
 * (when cancelable) disposes the request.
 */
class ProgressSubscriber<T>(private val context: Context,
                            private val listener: SubscriberListener<T>,
                            private val cancelable: Boolean,
                            private val showProgress: Boolean,
                            private val loadingText: String) : Observer<T>, OnProgressListener {

    private var disposable: Disposable? = null
    private var loadDialog: LoadDialog? = null

    override fun onSubscribe(d: Disposable) {
        disposable = d
        // Only an Activity gives a window that a dialog can attach to, so with any other Context
        // the request runs without a dialog.
        if (showProgress && context is Activity) {
            loadDialog = LoadDialog(context, cancelable, loadingText).apply {
                setOnCancelListener { onCancelProgress() }
                show()
            }
        }
    }

    override fun onNext(t: T) {
        dismiss()
        listener.onNext(t)
    }

    override fun onError(e: Throwable) {
        dismiss()
        // Branch order matters. Any 5xx, e.g. 502, reports 503, and 404 reports 404. Any other
        // HTTP code, e.g. 401, reports 405 with the code in its message. An IOException means no
        // response came at all and is reported as 404.
        when {
            e is HttpException && e.code() >= 500 -> listener.onError(503, "服务器开小差啦～")
            e is HttpException && e.code() == 404 -> listener.onError(404, "请求出错")
            e is HttpException -> listener.onError(405, "请求出错(${e.code()})")
            e is IOException -> listener.onError(404, "当前网络不可用")
            else -> listener.onError(405, e.message ?: "请求出错")
        }
    }

    override fun onComplete() {
        dismiss()
    }

    override fun onCancelProgress() {
        disposable?.dispose()
        dismiss()
    }

    /**
     * Nulling the field makes later calls no-ops, so onNext followed by onComplete dismisses only
     * once.
     */
    private fun dismiss() {
        loadDialog?.let { if (it.isShowing) it.dismiss() }
        loadDialog = null
    }
}
