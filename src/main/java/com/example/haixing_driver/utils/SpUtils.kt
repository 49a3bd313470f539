/*
 * Lazily creates one instance with double-checked locking and keeps only the application context,
 * so the Activity passed in is not held. put forwards to PreferencesUtils.
 */
package com.example.haixing_driver.utils

import android.content.Context
import cn.com.syrabex.common.utils.PreferencesUtils

/**
 * The app's stored values, reached through one instance.
 */
class SpUtils private constructor(private val context: Context) {

    fun put(key: String, value: Any) = PreferencesUtils.put(context, key, value)

    companion object {
        // Volatile makes the instance written inside the lock visible to the unlocked first check.
        @Volatile
        private var instance: SpUtils? = null

        fun getInstance(context: Context): SpUtils =
            instance ?: synchronized(SpUtils::class.java) {
                instance ?: SpUtils(context.applicationContext).also { instance = it }
            }
    }
}
