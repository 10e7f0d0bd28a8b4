/*
 * Stores and reads string and long settings in one private SharedPreferences file named by
 * repository, opening it afresh through CommonVariables.currentContext on every call. Keys come
 * from buildKey, which joins an optional prefix to the key, so callers can group entries by prefix
 * and DeleteAllConfig can remove a whole group. repository is read from mainContext when the
 * object is first touched, so mainContext must already be set by then. Writes use apply, so they
 * reach disk asynchronously.
 */
package com.selvorix.components.core

import android.content.Context

object GenericPersistence {
    /**
     * Evaluated once, on first access to the object, and throws if CommonVariables.mainContext is
     * still null at that moment.
     */
    var repository: String? = CommonVariables.mainContext!!.packageName

    fun DeleteAllConfig(prefix: String) {
        val context = CommonVariables.currentContext!!
        val sharedPref = context.getSharedPreferences(repository!!, Context.MODE_PRIVATE)!!
        val allEntries = sharedPref.all
        // Matching is a plain startsWith, so prefix "ab" also removes "abc_x". An empty prefix
        // removes every entry. Each matching key is removed and applied on its own.
        for ((key, _) in allEntries) {
            if (key.startsWith(prefix)) {
                val editor = sharedPref.edit()
                editor.remove(key)
                editor.apply()
            }
        }
    }

    fun DeleteConfig(prefix: String?, key: String?) {
        val context = CommonVariables.currentContext!!
        val sharedPref = context.getSharedPreferences(repository!!, Context.MODE_PRIVATE)!!
        val editor = sharedPref.edit()
        editor.remove(buildKey(prefix, key))
        editor.apply()
    }

    fun GetConfig(prefix: String?, key: String?): String? {
        val context = CommonVariables.currentContext!!
        val sharedPref = context.getSharedPreferences(repository!!, Context.MODE_PRIVATE)!!
        return sharedPref.getString(buildKey(prefix, key), null)
    }

    // The prefix is prepended only when one is given
    private fun buildKey(prefix: String?, key: String?): String {
        // For example, prefix "lic_" and key "mode" give "lic_mode", while a null or empty prefix
        // gives "mode". A null key throws in both branches.
        return if (prefix.isNullOrEmpty())
            key!!
        else
            prefix + key!!
    }

    /**
     * valorDefecto is returned only when the composed key is absent.
     */
    fun GetConfig(prefix: String?, key: String?, valorDefecto: String?): String? {
        val context = CommonVariables.currentContext!!
        val sharedPref = context.getSharedPreferences(repository!!, Context.MODE_PRIVATE)!!
        return sharedPref.getString(buildKey(prefix, key), valorDefecto)
    }

    fun GetConfig(prefix: String?, key: String?, valorDefecto: Long): Long {
        val context = CommonVariables.currentContext!!
        val sharedPref = context.getSharedPreferences(repository!!, Context.MODE_PRIVATE)!!
        // SharedPreferences throws ClassCastException if the key holds a non-long value, for
        // example one written by the string SetConfig.
        return sharedPref.getLong(buildKey(prefix, key), valorDefecto)
    }

    fun SetConfig(prefix: String?, key: String?, value: String?) {
        val context = CommonVariables.currentContext!!
        val sharedPref = context.getSharedPreferences(repository!!, Context.MODE_PRIVATE)!!
        val editor = sharedPref.edit()
        editor.putString(buildKey(prefix, key), value)
        editor.apply()
    }

    fun SetConfig(prefix: String?, key: String?, value: Long) {
        val context = CommonVariables.currentContext!!
        val sharedPref = context.getSharedPreferences(repository!!, Context.MODE_PRIVATE)!!
        val editor = sharedPref.edit()
        editor.putLong(buildKey(prefix, key), value)
        editor.apply()
    }
}
