/*
 * Pairs the login screen with its presenter: the view validates input and calls Presenter.login,
 * and the presenter replies through loginSuccess or loginFailure. loginCard is the presenter step
 * that hands a parsed User to the view.
 */
package cn.com.syrabex.tripbus.ui.login

import cn.com.syrabex.tripbus.ui.BasePresenter
import cn.com.syrabex.tripbus.ui.BaseView

import com.example.haixing_driver.bean.User

/**
 *  该Contract主要约过了登录流程的Presenter和View的接口以及各自的功能
 */
interface AccountLoginContract {

    interface Presenter : BasePresenter {
        // 登录
        fun login(phone: String, pass: String,plate_num: String)

        //登录成功回调接口
        fun loginCard(user : User)
    }

    interface View : BaseView<Presenter> {

        /**
         * 函数作用描述：登录
         */
        fun onBeforeLogin()

        /**
         * 函数作用描述：登录成功回调接口
         * @param user
         */
        fun loginSuccess(user: User)

        /**
         * 函数作用描述：登录失败回调接口
         */
        fun loginFailure()

    }

}
