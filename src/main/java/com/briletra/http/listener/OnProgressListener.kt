/*
 * Declares one callback for implementers to react when progress is cancelled.
 */
package com.briletra.http.listener

interface OnProgressListener {
    /**
     * 取消请求
     */
    fun onCancelProgress()
}
