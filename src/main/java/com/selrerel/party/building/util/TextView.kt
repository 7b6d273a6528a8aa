package com.selrerel.party.building.util

import android.support.v7.widget.AppCompatTextView
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.RadioButton
import android.widget.TextView
import com.selrerel.party.building.R
import com.selrerel.util.getString

fun AppCompatTextView.setTextSize(resAdd: Any, res: String?, size: Int = 12) {
    val ss = SpannableString(this.context.getString(resAdd) + res)
    val heightSpan23 = AbsoluteSizeSpan(size)
    // Flag 33 is SPAN_INCLUSIVE_INCLUSIVE. Only the prefix gets the pixel size: for prefix "Tel:"
    // the span is 0..4. A null res shows as "null".
    ss.setSpan(heightSpan23, 0, this.context.getString(resAdd)!!.length, 33)
    this.text = ss
}

fun AppCompatTextView.setTextColor(resAdd: Any, res: String?) {
    val ss = SpannableString(this.context.getString(resAdd) + res)
    val heightSpan23 = ForegroundColorSpan(this.context.resources.getColor(R.color.text_ae))
    ss.setSpan(heightSpan23, 0, this.context.getString(resAdd)!!.length, 33)
    this.text = ss
}

fun TextView.setTextLeft(string: String, dRes: Int = R.drawable.icon_top) {
    val imageSpan = CenteredImageSpan(this.context, dRes)
    val trending = SpannableString("  $string")
    // Only the first space is replaced by the image; the second keeps a gap before the text.
    trending.setSpan(imageSpan, 0, 1, 33)
    this.text = trending
}

fun RadioButton.setDrawableTop(res: Int) {
    val drawableTop = this.resources.getDrawable(res)
    drawableTop.setBounds(0, 0, drawableTop.intrinsicWidth, drawableTop.intrinsicHeight)
    this.setCompoundDrawables(null, drawableTop, null, null)
}
