/*
 * Wraps one private SharedPreferences file, fetched from the application instance on each call,
 * behind shared read and write helpers for string and boolean values keyed by the constants below.
 * Writes go through apply, so they are queued to disk asynchronously, while clearAll uses commit
 * and blocks until the file is written.
 */
package com.belrovio.other

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.MyApplicationJava

/**
 * Common SharedPreference Class for anywhere usage
 */
@SuppressLint("ApplySharedPref")
class MyPreference {
    companion object {
        private const val PREFS_NAME = "myapp"

        // keys
        const val KEY_ALL_APPS = "KEY_ALL_APPS"
        const val KEY_ALL_APPS_TIMESTAMP = "KEY_ALL_APPS_TIMESTAMP"
        const val KEY_RATING_DIALOG = "KEY_RATING_DIALOG"

        private fun get(): SharedPreferences {
            return MyApplicationJava.instance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        }

        fun writeSharedPreferences(key: String, value: String) {
            val editor = get().edit()
            editor.putString(key, value)
            editor.apply()
        }

        fun writeSharedPreferencesBool(key: String, value: Boolean) {
            get().edit().putBoolean(key, value).apply()
        }

        fun getAppPrefString(key: String, defaultStr: String = ""): String {
            // The not-null assertion relies on the non-null default: a missing key returns
            // defaultStr, which is an empty string unless the caller passes one.
            return get().getString(key, defaultStr)!!
        }

        fun getAppPrefBool(key: String, defaultValue: Boolean): Boolean {
            return get().getBoolean(key, defaultValue)
        }

        fun clearAll() {
            get().edit().clear().commit()
        }
    }
}
