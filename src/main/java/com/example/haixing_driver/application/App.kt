package com.example.haixing_driver.application

import android.app.Application
import android.content.Context
import cn.com.syrabex.common.utils.PreferencesUtils

/**
 * The application: holds the process-wide state and the app's stored values.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set before any screen runs; until then getContext and the stored-value calls throw, as
        // instance is lateinit.
        instance = this
    }

    companion object {
        /**
         * 0 in a new process until StartActivity sets it to 1; BaseActivity hands a screen created
         * while it is 0 over to protectApp.
         */
        var APP_STATUS = 0

        private lateinit var instance: App

        @JvmStatic
        fun getContext(): Context = instance

        @JvmStatic
        fun set(key: String, value: Any) = PreferencesUtils.put(instance, key, value)

        @JvmStatic
        fun <T> get(key: String, defaultValue: T): T = PreferencesUtils.get(instance, key, defaultValue)

        @JvmStatic
        fun remove(key: String) = PreferencesUtils.remove(instance, key)
    }
}
