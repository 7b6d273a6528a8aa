/*
 * Builds the app's modal dialogs. Each one inflates its own layout, fills its texts through
 * getString, shows an AlertDialog with the given cancelability and turns off closing on outside
 * touch. The confirming control first dismisses the dialog, then calls
 * OnDialogClickListener.onRight, or OnDialogClickResultListener.onResult with the typed text for
 * the approval dialog. Close icons and left buttons only dismiss. showWebDialog also renders HTML
 * in a WebView and sets the window height from getDeviceHeight.
 */
package com.selrerel.party.building.util

import android.content.Context
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import com.selrerel.party.building.R
import com.selrerel.util.getString
import com.selrerel.util.topToast
import com.tencent.smtt.sdk.WebView

/**
 * Texts go through getString, so the string resource id defaults work. Only the right button
 * calls the listener. The left button, back key and cancel only dismiss.
 */
fun Context.showDownDialog(title: Any, msg: Any?, left: Any = R.string.string_cancel, right: Any = R.string.string_ok,
                           isCancel:Boolean = true, listener: OnDialogClickListener?=null) {

    // Each call builds a new dialog and keeps nothing between calls, so the click lambdas capture
    // only this dialog and its view.
    val builder = AlertDialog.Builder(this)
    // Inflating with a null parent drops the root's layout params, so the dialog's own container
    // decides the view's size.
    val dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_down, null)
    dialogView.findViewById<AppCompatTextView>(R.id.dialog_title).text = getString(title)
    dialogView.findViewById<AppCompatTextView>(R.id.dialog_msg).text = getString(msg)
    dialogView.findViewById<AppCompatButton>(R.id.dialog_right).text = getString(right)
    dialogView.findViewById<AppCompatButton>(R.id.dialog_left).text = getString(left)

    builder.setView(dialogView)
    builder.setCancelable(isCancel)

    // show creates and displays the dialog in one step. The click handlers below are attached
    // afterwards; this works because they only use dialog when tapped.
    val dialog = builder.show()
    // Outside touches never close the dialog. Back still cancels when isCancel is true.
    dialog.setCanceledOnTouchOutside(false)

    // The left button never reaches the listener, so callers cannot tell it apart from a back-key
    // cancel.
    dialogView.findViewById<AppCompatButton>(R.id.dialog_left).setOnClickListener {
        dialog.dismiss()
    }

    dialogView.findViewById<AppCompatButton>(R.id.dialog_right).setOnClickListener {
        // Dismissed before the callback, so a dialog the listener opens is not covered by this
        // one.
        dialog.dismiss()
        listener?.onRight()
    }
}

/**
 * Close icon only dismisses. The listener fires only from the ok button.
 */
fun Context.showSingleDialog(title:Any, msg:Any, btnRes:Any = R.string.string_ok, isCancel:Boolean=true, listener: OnDialogClickListener?=null) {
    val builder = AlertDialog.Builder(this)
    val dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_single, null)

    dialogView.findViewById<AppCompatTextView>(R.id.dialog_single_title).text = getString(title)
    dialogView.findViewById<AppCompatTextView>(R.id.dialog_single_msg).text = getString(msg)
    dialogView.findViewById<AppCompatButton>(R.id.dialog_ok).text = getString(btnRes)

    builder.setView(dialogView)
    builder.setCancelable(isCancel)

    val dialog = builder.show()
    dialog.setCanceledOnTouchOutside(false)

    dialogView.findViewById<AppCompatImageView>(R.id.dialog_single_close).setOnClickListener {
        dialog.dismiss()
    }

    dialogView.findViewById<AppCompatButton>(R.id.dialog_ok).setOnClickListener {
        // Dismisses first and then calls the listener, in the same order as showDownDialog's right
        // button.
        dialog.dismiss()
        listener?.onRight()
    }
}

/**
 * The money line is shown only for a non-empty amount. An empty string leaves the layout's own
 * visibility.
 */
fun Context.showNoticeDialog(right:Any = R.string.string_ok, money:String ="", isCancel:Boolean=true, listener: OnDialogClickListener?=null) {
    val builder = AlertDialog.Builder(this)
    val dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_notice, null)

    // Only the button label and the optional money line come from arguments; the heading and body
    // text come from the layout.
    dialogView.findViewById<AppCompatButton>(R.id.dialog_notice_right).text = getString(right)
    if (money.isNotEmpty()) {
        // Setting VISIBLE shows the line even when the layout starts it hidden. A money value of
        // "100" reads 应缴费100元.
        dialogView.findViewById<AppCompatTextView>(R.id.dialog_notice_money).visibility = View.VISIBLE
        // money is inserted as given, with no formatting or check.
        dialogView.findViewById<AppCompatTextView>(R.id.dialog_notice_money).text = "应缴费${money}元"
    }

    builder.setView(dialogView)
    builder.setCancelable(isCancel)

    val dialog = builder.show()
    dialog.setCanceledOnTouchOutside(false)

    dialogView.findViewById<AppCompatImageView>(R.id.dialog_notice_close).setOnClickListener {
        dialog.dismiss()
    }

    dialogView.findViewById<AppCompatButton>(R.id.dialog_notice_right).setOnClickListener {
        dialog.dismiss()
        listener?.onRight()
    }
}

/**
 * Close icon and cancel never call onResult.
 */
fun Context.showApprovalDialog(right:Any = R.string.string_ok, isCancel:Boolean=true, listener: OnDialogClickResultListener?=null) {
    // This dialog takes no title or message arguments. Its texts come from the layout, and only
    // the right button's label is set here.
    val builder = AlertDialog.Builder(this)
    val dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_approval, null)

    dialogView.findViewById<AppCompatButton>(R.id.dialog_approval_right).text = getString(right)

    builder.setView(dialogView)
    builder.setCancelable(isCancel)

    val dialog = builder.show()
    dialog.setCanceledOnTouchOutside(false)

    dialogView.findViewById<AppCompatImageView>(R.id.dialog_approval_close).setOnClickListener {
        dialog.dismiss()
    }

    dialogView.findViewById<AppCompatButton>(R.id.dialog_approval_right).setOnClickListener {
        // The field is looked up again on each tap, so the text read is whatever is in the field
        // at that moment.
        val editText = dialogView.findViewById<AppCompatEditText>(R.id.dialog_approval_msg)
        val msg = dialogView.findViewById<AppCompatEditText>(R.id.dialog_approval_msg).text.toString()
        if (msg.isEmpty()) {
            // an empty input shows the field's hint as a toast
            this.topToast(editText.hint.toString())
        } else {
            // The dialog stays open on empty input. Whitespace-only text counts as non-empty and
            // is passed on.
            dialog.dismiss()
            listener?.onResult(msg)
        }
    }
}

/**
 * title defaults to a fixed heading. msg must be HTML text.
 */
fun Context.showWebDialog(title:Any? = "缴纳党费说明", msg:Any, btnRes:Any = R.string.string_ok, isCancel:Boolean=true, listener: OnDialogClickListener?=null) {
    val builder = AlertDialog.Builder(this)
    val dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_web, null)
    dialogView.findViewById<AppCompatTextView>(R.id.dialog_web_title).text = getString(title)
    val web = dialogView.findViewById<WebView>(R.id.dialog_web)
    // Rendered as UTF-8 HTML. With a null base URL, relative links and resources have nothing to
    // resolve against.
    web.loadDataWithBaseURL(null, getString(msg), "text/html", "UTF-8", null)
    dialogView.findViewById<AppCompatButton>(R.id.dialog_web_ok).text = getString(btnRes)

    builder.setView(dialogView)
    builder.setCancelable(isCancel)

    val dialog = builder.show()
    // dialog takes 85% of the screen height
    val params = dialog.window.attributes
    // For example, a 1920 px display gives 1632 px. The fraction is truncated by toInt.
    params.height = (this.getDeviceHeight() * 0.85).toInt()
    dialog.window.attributes = params

    dialog.setCanceledOnTouchOutside(false)

    dialogView.findViewById<AppCompatImageView>(R.id.dialog_web_close).setOnClickListener {
        dialog.dismiss()
    }

    dialogView.findViewById<AppCompatButton>(R.id.dialog_web_ok).setOnClickListener {
        dialog.dismiss()
        listener?.onRight()
    }
}
