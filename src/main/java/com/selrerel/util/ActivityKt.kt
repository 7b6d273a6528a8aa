package com.selrerel.util

import android.content.Context
import android.support.v7.app.AppCompatActivity
import com.selrerel.base.BaseFragment

fun Context.getActivity(): AppCompatActivity? {
    // Any other context gives null.
    return if (this is AppCompatActivity) this
        else if (this is BaseFragment) activity as AppCompatActivity
        else null
}
