/*
 * Span helpers for label text. Two of them put a string-resource or text label in front of a value
 * and style only the label. One puts the drawable dRes as an image span before a text, and one
 * sets a top drawable on a radio button.
 */
package com.selrerel.party.building.util

import android.support.v7.widget.AppCompatTextView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.RadioButton
import android.widget.TextView
import com.selrerel.party.building.R
import com.selrerel.util.getString

fun AppCompatTextView.setTextSize(resAdd: Any, res: String?, size: Int = 12) {
    val ss = SpannableString(this.context.getString(resAdd) + res)
    val sizeSpan = AbsoluteSizeSpan(size)
    // Only the prefix gets the pixel size: for prefix "Tel:" the span is 0..4. A null res shows
    // as "null".
    ss.setSpan(sizeSpan, 0, this.context.getString(resAdd)!!.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    this.text = ss
}

fun AppCompatTextView.setTextColor(resAdd: Any, res: String?) {
    val ss = SpannableString(this.context.getString(resAdd) + res)
    // The colour is read from R.color.text_ae through Resources.getColor(int), which takes no
    // theme.
    val colorSpan = ForegroundColorSpan(this.context.resources.getColor(R.color.text_ae))
    ss.setSpan(colorSpan, 0, this.context.getString(resAdd)!!.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    this.text = ss
}

fun TextView.setTextLeft(string: String, dRes: Int = R.drawable.icon_top) {
    val imageSpan = CenteredImageSpan(this.context, dRes)
    val ss = SpannableString("  $string")
    // Only the first space is replaced by the image; the second keeps a gap before the text.
    ss.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    this.text = ss
}

fun RadioButton.setDrawableTop(res: Int) {
    val drawableTop = this.resources.getDrawable(res)
    // setCompoundDrawables draws nothing without bounds, so the drawable is first given its
    // intrinsic size.
    drawableTop.setBounds(0, 0, drawableTop.intrinsicWidth, drawableTop.intrinsicHeight)
    this.setCompoundDrawables(null, drawableTop, null, null)
}
