/*
 * Keeps the logged-in user both in memory and as a JSON string in a private SharedPreferences
 * file, behind one process-wide instance. The user getter reparses the stored JSON every time and
 * refreshes the cached mUser. saveUser writes the JSON and updates the cache, and clearLoginState
 * wipes the file.
 */
package cn.com.syrabex.tripbus.manager

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import cn.com.syrabex.common.utils.JsonUtils

import com.example.haixing_driver.bean.User
import com.example.haixing_driver.Constants
import com.google.gson.Gson

/**
 *  用户登录状态保存类
 */
class LoginManager private constructor(context: Context) {

    private var mUser: User? = null
    private var isLogin: Boolean = false
    val mPreferences: SharedPreferences

    /**
     * Each read overwrites mUser with whatever is parsed from disk, so a user kept only in memory
     * by saveUser(user, false) is replaced on the next read.
     */
    val user: User?
        get() = getCurrentUser(User::class.java)

    init {
        mPreferences = context.getSharedPreferences(Constants.USER, Context.MODE_PRIVATE)
    }

    private fun getCurrentUser(clazz: Class<User>): User? {
        val json = mPreferences.getString(Constants.USER, "")
        mUser = JsonUtils.parse(json, clazz)
        return mUser
    }

    /**
     * 判断是否已经登录
     */
    fun isLogin(): Boolean {
        mUser = mUser ?: user
        // Once mUser is cached, the disk is not read again here; a user counts as logged in only
        // when busId is non-empty, whatever its isLogin flag says.
        return mUser != null && !TextUtils.isEmpty(mUser!!.busId)
    }


    fun saveUser(user: User) {
        user.isLogin = true
        mPreferences.edit().putString(Constants.USER, Gson().toJson(user)).commit()
        mUser = user
        isLogin = true
    }

    fun saveUser(user: User, saveToDisk: Boolean) {
        // Clearing first means the false branch leaves nothing stored, and the true branch writes
        // into an emptied file.
        clearLoginState()
        if (saveToDisk) {
            saveUser(user)
        } else {
            user.isLogin = true
            mUser = user
            isLogin = true
        }
    }


    fun clearLoginState() {
        // clear() drops every key in this preferences file, not only the user entry, and commit
        // writes synchronously.
        mPreferences.edit().clear().commit()
        mUser = null
        isLogin = false
    }

    companion object {

        // 使用volatile
        @Volatile
        private var instance: LoginManager? = null

        fun getInstance(context: Context): LoginManager {
            // Double-checked locking with the volatile field creates one instance; keeping only
            // the application context stops the singleton from holding an Activity.
            if (instance == null) {
                synchronized(LoginManager::class.java) {
                    if (instance == null) {
                        instance = LoginManager(context.applicationContext)
                    }
                }
            }
            return instance!!
        }
    }
}
