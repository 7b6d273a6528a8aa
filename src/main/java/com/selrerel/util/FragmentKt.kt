package com.selrerel.util

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import java.lang.ref.SoftReference

/**
 * Puts the fragments that this manager brought back after a recreation (e.g. a rotation) into a
 * page's [cache], under the key that [key] gives each, so the page shows and hides them again
 * instead of adding copies.
 */
inline fun <reified F : Fragment> FragmentManager.restoreInto(cache: MutableMap<Int, SoftReference<F>>, key: (F) -> Int) =
        fragments.filterIsInstance<F>().forEach { cache[key(it)] = SoftReference(it) }
