/*
 * Clears every entry in a preference file, the default unless named.
 */
package com.selrerel.party.building.manager

import android.content.Context

fun Context.cleanCache(name: String = Preference.preferenceName) {
    getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply()
}
