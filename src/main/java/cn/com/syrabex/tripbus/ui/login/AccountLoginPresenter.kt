/*
 * Sends the login request through the shared HiService and turns the callback into view calls. A
 * success body is parsed as a User and passed through loginCard to loginSuccess. An error shows
 * its message when there is one and then calls loginFailure.
 */
package cn.com.syrabex.tripbus.ui.login

import cn.com.syrabex.common.utils.JsonUtils

import com.example.haixing_driver.bean.User
import com.example.haixing_driver.http.HICallback
import com.example.haixing_driver.http.HiApi
import com.example.haixing_driver.http.HiService

import retrofit2.Call

/**
 *     该类实现Contract定义的接口
 */
class AccountLoginPresenter(private val mView: AccountLoginContract.View) :
    AccountLoginContract.Presenter {
    private val mService: HiService = HiApi.instance.apiService

    init {
        // Registers itself with the view during construction, so the view's presenter is set as
        // soon as this object exists.
        mView.setPresenter(this)
    }

    override fun start() {

    }

    override fun loginCard(user: User) {
        mView.loginSuccess(user)
    }

    override fun login(phone: String, pass: String, plate_num: String) {
        val call: Call<String> = mService.login(phone, pass, plate_num)
        call.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String) {
                val user = JsonUtils.parse(data, User::class.java)
                loginCard(user)
            }

            override fun onError(call: Call<String>, code: Int, msg: String?) {
                msg?.let {
                    mView.showToast(it)
                }
                mView.loginFailure()
            }

        })
    }
}
