/*
 * Casts a Context to AppCompatActivity, yielding null for any other context.
 */
package com.selrerel.util

import android.content.Context
import android.support.v7.app.AppCompatActivity

fun Context.getActivity(): AppCompatActivity? {
    return if (this is AppCompatActivity) this
        else null
}
