/*
 * Stores strings in default shared preferences; apply makes a new value readable at once while the
 * disk write finishes later.
 */
package com.welrano.vpn.util

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * String values kept in the app's default shared preferences; an unset key reads as "".
 */
class TinyDB(context: Context) {
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun getString(key: String): String = preferences.getString(key, "") ?: ""

    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }
}
