/*
 * Keeps at most one loading dialog at a time in a file-level field, whichever Context showed it.
 */
package com.briletra.http.widget

import android.content.Context

/**
 * The one loading dialog shown by itLoading, until itCancelLoading dismisses it.
 */
private var loadDialog: LoadDialog? = null

fun Context.itLoading(msg: String, cancelable: Boolean) {
    // Any previous dialog is dismissed first, so two calls never leave two dialogs on screen.
    itCancelLoading()
    loadDialog = LoadDialog(this, cancelable, msg).apply { show() }
}

fun Context.itCancelLoading() {
    loadDialog?.let { if (it.isShowing) it.dismiss() }
    loadDialog = null
}
