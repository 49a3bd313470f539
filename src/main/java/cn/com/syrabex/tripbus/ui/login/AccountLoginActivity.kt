/*
 * Shows the login screen under a translucent status bar and validates the form before passing the
 * phone number, password and plate number to the presenter. Creating AccountLoginPresenter(this)
 * makes the presenter call setPresenter back, which must happen before any login click because
 * mPresenter is lateinit. The presenter answers through loginSuccess, which saves the user to disk
 * and opens MainActivity, or through loginFailure, which only closes the progress dialog. A saved
 * user with isLogin set pre-fills the three fields.
 */
package cn.com.syrabex.tripbus.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import cn.com.syrabex.common.utils.DensityUtils
import cn.com.syrabex.common.utils.RegexUtils
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.manager.LoginManager

import com.example.haixing_driver.MainActivity
import com.example.haixing_driver.R
import com.example.haixing_driver.bean.User
import com.example.haixing_driver.ui.login.WebActivity
import com.example.haixing_driver.ui.login.WebUserAggrementActivity

/**
 * 功能描述:登录界面
 */
class AccountLoginActivity : BaseActivity() , AccountLoginContract.View, View.OnClickListener {

    private lateinit var mPresenter:    AccountLoginContract.Presenter

    override fun initView(savedInstanceState:       Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        //获取屏幕根部的viewGroup
        val contentFrameLayout = window.decorView.findViewById<ViewGroup>(android.R.id.content)
        // The first child of android.R.id.content is the inflated layout root; turning off
        // fitsSystemWindows lets it extend under the status bar, so the toolbar is pushed down by
        // hand below.
        val parentView = contentFrameLayout.getChildAt(0)
        parentView.fitsSystemWindows = false

        val toolbarTitle: AppCompatTextView = findViewById(R.id.toolbar_title)
        setToolBarTitle(toolbarTitle, R.string.user_login)
        //获取状态栏的高度
        val statusBarHeight: Int = DensityUtils.getStatusBarHeight(mContext)
        //获取Toolbar的layoutParams布局参数对象
        val layoutParams = findViewById<Toolbar>(R.id.toolbar).layoutParams as ConstraintLayout.LayoutParams
        //设置marginTop的值为状态栏的高度
        layoutParams.topMargin = statusBarHeight
        //layoutParams属性设置回给Toolbar对象中
        findViewById<Toolbar>(R.id.toolbar).layoutParams = layoutParams

        findViewById<AppCompatImageView>(R.id.action_close).setOnClickListener(this)
        findViewById<TextView>(R.id.user_aggrement).setOnClickListener(this)
        findViewById<TextView>(R.id.aggrement).setOnClickListener(this)
        findViewById<Button>(R.id.button_login).setOnClickListener(this)

        // The result is not stored here: the presenter's init calls setPresenter, which fills
        // mPresenter before initdata or any click runs.
        AccountLoginPresenter(this)
        initdata()
    }

    private fun initdata() {
        // Returns early when the manager or the parsed stored user is null; the user getter
        // rereads the saved JSON rather than using a cached value.
        val loginUser = mLoginManager?.user ?: return
        if (loginUser.isLogin) {
            findViewById<EditText>(R.id.edit_name).setText(loginUser.ownerPhone)
            findViewById<EditText>(R.id.edit_pass).setText(loginUser.ownerPassword)
            findViewById<EditText>(R.id.edit_plate_num).setText(loginUser.busPlate)
        }
    }

    override fun setPresenter(presenter: AccountLoginContract.Presenter) {
        mPresenter= presenter
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The checks run in a fixed order, and the first failure shows one toast, focuses its field
     * where there is one, and stops, so the user sees a single message at a time.
     */
    override fun onBeforeLogin() {
        val phone = findViewById<EditText>(R.id.edit_name).text.toString()
        val pass = findViewById<EditText>(R.id.edit_pass).text.toString()
        val plate_num = findViewById<EditText>(R.id.edit_plate_num).text.toString()
        /**
         *  判断手机号和密码是否为空，根据情况自定义
         */
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入您的手机号码！")
            findViewById<EditText>(R.id.edit_name).requestFocus()
            return
        }
        // A non-empty phone number must also pass RegexUtils.checkMobile before the password is
        // checked.
        if (!RegexUtils.checkMobile(phone)) {
            showToast("请输入正确的手机号码！")
            findViewById<EditText>(R.id.edit_name).requestFocus()
            return
        }
        if (TextUtils.isEmpty(pass)) {
            showToast("请输入密码！")
            findViewById<EditText>(R.id.edit_pass).requestFocus()
            return
        }
        if (TextUtils.isEmpty(plate_num)) {
            showToast("请输入车牌号！")
            findViewById<EditText>(R.id.edit_plate_num).requestFocus()
            return
        }

        // The agreement box is checked last and has no field to focus, so only the toast is shown.
        if (!findViewById<AppCompatCheckBox>(R.id.cb_agreement).isChecked) {
            showToast("请阅读并同意隐私政策")
            return
        }
        // The dialog stays open until loginSuccess or loginFailure dismisses it.
        showProgressDialog("登录中...")
        mPresenter.login(phone, pass, plate_num)
    }

    override fun loginSuccess(user: User) {
        showToast("登录成功！")
        // With saveToDisk true, the whole preferences file is cleared and the user is stored as
        // JSON with isLogin set, which is what initdata reads next time.
        mLoginManager?.saveUser(user,true)

        dismissProgressDialog()
        val intent = Intent(mContext, MainActivity::class.java)
        // This activity is not finished, so it stays in the back stack under MainActivity.
        startActivity(intent)
    }

    override fun loginFailure() {
        dismissProgressDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        // v is nullable; a null view or any other id falls through with no action.
        when (v?.id) {
            R.id.button_login ->                // 判断是否登录
                onBeforeLogin()
            R.id.action_close -> {
                finish()
            }
            R.id.user_aggrement ->{
                val intent = Intent(mContext, WebActivity::class.java)
                startActivity(intent)
            }
            R.id.aggrement ->{
                val intent = Intent(mContext, WebUserAggrementActivity::class.java)
                startActivity(intent)
            }
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_account_login


}
