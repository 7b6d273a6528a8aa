/*
 * Implements a Kotlin property delegate over SharedPreferences. Each read and each write opens the
 * named file through App.instance, and the getter or putter is picked from the runtime type of the
 * default or of the new value. Nothing is cached, so a delegated property always shows what is
 * stored now. The companion holds the file name and the key strings that callers pass in.
 */
package com.selrerel.party.building.manager

import android.content.Context
import com.selrerel.party.building.App
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A String, Int or Boolean property stored in the SharedPreferences file [name] under [key]; reads
 * give [default] until something is stored. The user's values live in the file
 * [preferenceName] under the keys below, one key for each value.
 */
class Preference<T>(private val name: String, private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    /**
     * The cast to T matches because the branch is chosen from default, which is a T. A key that
     * was stored under another type makes the SharedPreferences getter throw ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val prefs = App.instance.getSharedPreferences(name, Context.MODE_PRIVATE)
        // A null default matches no branch and throws, so String properties need a non-null
        // default such as "".
        return when (default) {
            is String -> prefs.getString(key, default)
            is Int -> prefs.getInt(key, default)
            is Boolean -> prefs.getBoolean(key, default)
            else -> throw IllegalArgumentException("Preference type not supported: $key")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = App.instance.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
        // The branch follows the runtime type of value, so a Long, for example, throws instead of
        // being stored.
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> throw IllegalArgumentException("Preference type not supported: $key")
        }
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right afterwards already sees the value.
        editor.apply()
    }

    companion object {
        /** The file of the logged-in user's values; a logout clears it. */
        const val preferenceName = "user_setting"

        const val USER_TOKEN = "user_token"
        const val USER_NICK = "user_nick"
        const val USER_PHONE = "user_phone"
        const val USER_DUTY = "user_duty"
        const val organiz_code = "organiz_code"
        const val organiz_name = "organiz_name"
        const val ischeck_person = "ischeck_person"
        const val powerid = "powerid"
        const val readonly = "readonly"

        /** Keys of the file "system_setting", which a logout keeps. */
        const val IS_FIRST_PAYMENT = "is_first_payment"

        fun isFirstStartAppKey() = "is_first_start_app"
    }
}
