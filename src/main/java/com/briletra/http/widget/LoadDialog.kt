/*
 * Builds a loading dialog entirely in code, with no layout resource: a vertical, centred spinner
 * above a caption.
 */
package com.briletra.http.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Loading dialog: a spinner with a text below it. cancelable lets back or a tap outside close it.
 */
class LoadDialog(context: Context, cancelable: Boolean, text: String) : Dialog(context) {

    init {
        val density = context.resources.displayMetrics.density
        // The padding is 24dp converted to pixels, so at density 2.0 it is 48 px on every side.
        val padding = (24 * density).toInt()
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(context))
            addView(TextView(context).apply {
                this.text = text
                gravity = Gravity.CENTER
            })
        })
        // One flag drives both settings, so a cancelable dialog closes on Back and on outside taps
        // alike, and on neither when the flag is false.
        setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelable)
    }
}
