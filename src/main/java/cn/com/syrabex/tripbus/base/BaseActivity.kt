/*
 * Base activity for the app's screens. onCreate checks App.APP_STATUS, and only for status 1 does
 * it set the context fields, register with HiActivityStack and fetch LoginManager, the input
 * manager and HiService; it then calls beforeSetContentView, setContentView(getLayoutId()) and
 * initView in that order. The toolbar, toast, loading-dialog and slide-navigation helpers rely on
 * those fields, so they need the status-1 path to have run. A one-shot AMap location request
 * reports to onLocationSuccess or onLocationFailure. getResources pins fontScale to 1, and
 * onDestroy releases the dialog, keyboard, location client and stack entry.
 */
package cn.com.syrabex.tripbus.base

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import cn.com.syrabex.common.HiActivityStack
import cn.com.syrabex.common.R
import cn.com.syrabex.common.utils.AppUtils
import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.utils.StatusBarUtil
import cn.com.syrabex.common.utils.log.HILog
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.common.widget.LoadingDialog
import cn.com.syrabex.tripbus.manager.LoginManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.example.haixing_driver.Constants
import com.example.haixing_driver.MainActivity
import com.example.haixing_driver.application.App
import com.example.haixing_driver.http.HiApi
import com.example.haixing_driver.http.HiService

/**
 * Subclasses must implement getLayoutId and initView; implementing View.OnClickListener lets them
 * pass this as a click listener and handle clicks in onClick, which is empty by default.
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * 进度条
     */
    private var progressDialog: LoadingDialog? = null

    /**
     * 上下文
     */
    protected lateinit var mContext: Context

    /**
     * 当前activity
     */
    protected lateinit var mActivity: Activity


    /**
     * 登录的管理
     */
    var mLoginManager: LoginManager? = null

    /**
     * Set only on the status-1 path of onCreate; while it is null, hideSoftKeyboard does nothing.
     */
    var inputMethodManager: InputMethodManager? = null

    /**
     * Fetched from HiApi.instance.apiService in onCreate; it stays null when the status is not 1.
     */
    var mService: HiService? = null

    /* 定位相关 */
    /**
     * 定位的客户端
     */
    protected var mLocationClient: AMapLocationClient? = null
    /**
     * 定位的参数
     */
    private var mLocationOption: AMapLocationClientOption = AMapLocationClientOption()

    /**
     * 定位的监听器,在监听器中处理定位的状态，已经定位成功或者失败的逻辑
     */
    private var mLocationListener: AMapLocationListener =
        AMapLocationListener { location -> //判断是否拿到定位
            if (null != location) {//获取定位信息的错误码
                //加载成功、定位成功
                if (location.errorCode == AMapLocation.LOCATION_SUCCESS) {
                    //定位成功的监听
                    onLocationSuccess(location)
                } else {//定位失败
                    //定位失败
                    onLocationFailure(
                        location.errorCode,
                        location.errorInfo
                    )
                }
            }
        }

    /**
     * 初始化人为的定位服务
     */
    protected fun initLocation() { //创建一个AMap的Client的对象
        // Each call builds a new client and releases the old one; the option is one-shot, so the
        // listener fires once per call.
        mLocationClient?.onDestroy()
        // The listener ignores null locations; errorCode LOCATION_SUCCESS goes to
        // onLocationSuccess, and any other code goes to onLocationFailure with its errorInfo text.
        mLocationClient = AMapLocationClient(applicationContext)
        //设置定位的监听
        mLocationClient!!.setLocationListener(mLocationListener)
        //设置定位的模式为高精度模式
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置定位一次
        mLocationOption.isOnceLocation = true
        //设置定位包括返回地址信息
        mLocationOption.isNeedAddress = true
        //给定位的客户端设置参数
        mLocationClient!!.setLocationOption(mLocationOption)
        //开启客户端进定位
        mLocationClient!!.startLocation()
    }

    /**
     * 定位成功
     * @param location 定位成功后的对象
     */
    open fun onLocationSuccess(location: AMapLocation) {}

    /**
     * 定位失败
     * @param code 错误码
     * @param info 信息
     */
    open fun onLocationFailure(code: Int, info: String) {
        // Default failure handling closes any progress dialog and shows a fixed error toast; an
        // override that does not call super loses both.
        dismissProgressDialog()
        showErrorToast("对不起，定位失败！")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only on API 26 exactly, translucent or floating activities go through
        // AppUtils.fixOrientation before super.onCreate; setRequestedOrientation below drops
        // orientation requests in the same case.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) { // 8.0 修复
            if (AppUtils.isTranslucentOrFloating(this)) {
                AppUtils.fixOrientation(this)
            }
        }
        super.onCreate(savedInstanceState)
        // Status 0 hands off to protectApp and leaves mContext and mActivity unset with no layout
        // inflated; a status other than 0 or 1 runs neither branch.
        if (App.APP_STATUS == 0) {
            protectApp()
        } else if (App.APP_STATUS == 1) {
            mActivity = this
            mContext = this
            // Pairs with finishActivity in onDestroy.
            HiActivityStack.getInstance().addActivity(this)
            mLoginManager = LoginManager.getInstance(mContext)
            //初始化虚拟键盘管理者
            inputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?

            mService = HiApi.instance.apiService

            //设置布局之前在这里操作
            beforeSetContentView()
            // Anything that must happen before the layout is set belongs in beforeSetContentView;
            // initView runs afterwards, so it can find the inflated views.
            setContentView(getLayoutId())
            initView(savedInstanceState)
        }
    }

    /**
     * 初始化标题栏
     */
    protected fun initActionBar(
        mToolbar: Toolbar,
        backRes: Int,
        changeStatus: Boolean = true
    ) {
        // The toolbar's own title and subtitle are blanked; setToolBarTitle writes text to a
        // separate TextView instead.
        mToolbar.title = ""
        mToolbar.subtitle = ""
        mToolbar.isEnabled = true

        /* 让铆钉和actionBar整合 */setSupportActionBar(mToolbar)
        // Read after setSupportActionBar, so it wraps this toolbar; the calls use ?. because it
        // can be null.
        val mActionBar = supportActionBar

        /* 判断是否显示取返回 */if (isShowBacking()) {
            // With isShowBacking true (the default), the up arrow uses backRes and a click goes to
            // onTitleBack, the same path as the back key.
            mActionBar?.setDisplayHomeAsUpEnabled(true)

            // 更改返回箭头
            mToolbar.setNavigationIcon(backRes) // 箭头

            //监听导航的点击事件
            mToolbar.setNavigationOnClickListener { v: View? -> onTitleBack() }
        } else mActionBar?.setDisplayHomeAsUpEnabled(false)

        // 更改状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && changeStatus) {
            // The status bar is recoloured to colorPrimary only on API 21+ and when changeStatus
            // is true; the result of the inner StatusBarLightMode call is passed as the outer
            // call's second argument.
            StatusBarUtil.setStatusBarColor(
                mActivity,
                R.color.colorPrimary
            )
            StatusBarUtil.StatusBarLightMode(
                mActivity,
                StatusBarUtil.StatusBarLightMode(mActivity)
            )
        }
    }

    open fun onTitleBack() {
        hideSoftKeyboard()
        popActivity()
    }

    /**
     * super.onBackPressed is never called, so the back key does whatever onTitleBack does; by
     * default that hides the keyboard and then finishes with the right-slide animation.
     */
    override fun onBackPressed() {
        onTitleBack()
    }

    fun setToolBarTitle(
        mToolbarTitle: TextView?,
        title: CharSequence
    ) {
        if (mToolbarTitle != null) mToolbarTitle.text = title
    }

    fun setToolBarTitle(
        mToolbarTitle: TextView,
        resId: Int
    ) {
        val title = getString(resId)
        setToolBarTitle(mToolbarTitle, title)
    }

    @CallSuper
    override fun onDestroy() {
        // After super, the loading dialog is dismissed, the keyboard hidden, the location client
        // destroyed and the activity removed from HiActivityStack; @CallSuper requires overrides
        // to call this.
        super.onDestroy()
        if (progressDialog != null) {
            dismissProgressDialog()
        }
        hideSoftKeyboard()
        mLocationClient?.onDestroy()
        HiActivityStack.getInstance().finishActivity(this)
    }

    /**
     * 隐藏虚拟键盘
     */
    fun hideSoftKeyboard() { // 隐藏虚拟键盘
        if (window.attributes.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            // The focused view's window token is needed, so with no focus nothing is hidden; the
            // whole step is skipped when softInputMode equals SOFT_INPUT_STATE_HIDDEN.
            if (currentFocus != null) inputMethodManager?.hideSoftInputFromWindow(
                currentFocus!!.windowToken,
                0
            )
        }
    }

    /**
     * 普通的吐司
     * @param message 吐司的message
     */
    fun showToast(message: String) {
        CustomToast.normal(mContext, message)
    }

    /**
     * 信息的吐司
     * @param message 吐司的message
     */
    fun showInfoToast(message: String) {
        CustomToast.info(mContext, message)
    }

    /**
     * 错误的吐司
     * @param message 吐司的message
     */
    fun showErrorToast(message: String) {
        CustomToast.error(mContext, message)
    }

    /**
     * 显示  请等待进度框
     */
    @JvmOverloads
    fun showProgressDialog(
        msg: String,
        @ColorInt color: Int = OutdatedUtils.getColor(
            mContext,
            R.color
                .base_text
        )
    ) {
        // The dialog is created once and reused, with setCanceled(false) applied at creation;
        // later calls only replace the message and colour, and the default colour is resolved from
        // mContext at each call. It is shown only if the app process is in the foreground and the
        // dialog is not already visible; otherwise the text is updated but nothing appears.
        if (progressDialog == null) {
            progressDialog = LoadingDialog(mContext)
            progressDialog!!.setMessage(msg)
            progressDialog!!.setCanceled(false)

            //先在这里加一个参数，来区分加载的颜色
            progressDialog!!.setMessageColor(color)
        } else {
            progressDialog!!.setMessage(msg)
            progressDialog!!.setMessageColor(color)
        }
        // 检查应用状态
        if (isOnForeground()) if (!progressDialog!!.isShowing) progressDialog!!.show()
    }

    /**
     * 是否显示返回箭头
     */
    open fun isShowBacking(): Boolean {
        return true
    }

    /**
     * 隐藏进度框
     */
    fun dismissProgressDialog() {
        // The instance is kept, so the next showProgressDialog reuses it.
        if (null != progressDialog && progressDialog!!.isShowing) progressDialog!!.dismiss()
    }

    /**
     * 显示空布局
     * @param message
     * @return
     */
    protected fun getEmptyView(message: String): View? {
        // Inflated with a null parent, so the root's layout_ attributes are ignored and the view
        // is returned unattached.
        val emptyView =
            layoutInflater.inflate(R.layout.adapter_no_more, null)
        emptyView.findViewById<TextView>(R.id.adapter_no_more_text).text = message
        return emptyView
    }

    /**
     * 检查应用是否处于前台
     */
    protected fun isOnForeground(): Boolean {
        // Looks in runningAppProcesses for an entry whose processName equals the package name and
        // whose importance is IMPORTANCE_FOREGROUND; a null list gives false. Example: with the
        // app's process at IMPORTANCE_VISIBLE the result is false, and showProgressDialog shows
        // nothing.
        val am = applicationContext.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val packageName = applicationContext.packageName
        val list = am.runningAppProcesses ?: return false
        for (info in list) {
            if (info.processName == packageName && info.importance ==
                ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true
            }
        }
        return false
    }

    /**
     * 当字体大小发生改变时，不受系统字体大小影响
     * 通过getResource方法改变字体的大小
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Reading resources calls the getResources override below, which resets fontScale on the
        // current resources before super handles the change. Example: a system font of 1.3 arrives
        // as newConfig.fontScale 1.3, and the override writes 1.0 back.
        if (newConfig.fontScale != 1f) {
            resources
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * 销毁当前页面
     */
    fun popActivity() {
        // finish comes first and the right-slide transition after it, so the transition applies to
        // this exit; System.gc only requests a collection.
        finish()
        System.gc()
        overridePendingTransition(
            R.anim.push_right_in,
            R.anim.push_right_out
        )
    }

    /**
     * 窗体跳转
     */
    fun pushActivity(intent: Intent) {
        // Forward navigation uses the left-slide pair; popActivity uses the right-slide pair.
        startActivity(intent)
        overridePendingTransition(
            R.anim.push_left_in,
            R.anim.push_left_out
        )
    }

    /**
     * 窗体跳转
     */
    fun pushActivity(
        i: Intent,
        code: Int
    ) {
        startActivityForResult(i, code)
        overridePendingTransition(
            R.anim.push_left_in,
            R.anim.push_left_out
        )
    }

    /**
     * 窗体跳转
     */
    protected fun startActivity(
        clazz: Class<*>
    ) {
        // The Intent is built from mContext, so this needs the status-1 path of onCreate to have
        // run.
        startActivity(Intent(mContext, clazz))
        overridePendingTransition(
            R.anim.push_left_in,
            R.anim.push_left_out
        )
    }

    /**
     * 布局文件ID
     * @return
     */
    protected abstract fun getLayoutId(): Int

    /**
     * 初始化操作
     */
    protected abstract fun initView(savedInstanceState: Bundle?)

    /**
     * 布局创建前
     */
    open fun beforeSetContentView() {}

    /**
     * Default recovery opens MainActivity, passing the current APP_STATUS under KEY_HOME_ACTION;
     * this activity is not finished.
     */
    open fun protectApp() {
        // Called from onCreate before any fields are set, so overrides must not read mContext or
        // mActivity.
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra(Constants.KEY_HOME_ACTION, App.APP_STATUS)
        startActivity(intent)
    }


    /**
     * On API 26, translucent or floating activities log the request and drop it; every other case
     * passes through to super.
     */
    override fun setRequestedOrientation(requestedOrientation: Int) {
        when {
            // 8.0 修复
            Build.VERSION.SDK_INT == Build.VERSION_CODES.O -> {
                if (AppUtils.isTranslucentOrFloating(this)) {
                    HILog.i("avoid calling setRequestedOrientation when Oreo.")
                    return
                }
                super.setRequestedOrientation(requestedOrientation)
            }
            else -> {
                super.setRequestedOrientation(requestedOrientation)
            }
        }
    }

    @SuppressLint("ResourceType")
    override fun getResources(): Resources { //禁止app字体大小跟随系统字体大小调节
        // Each call checks the configuration: a fontScale other than 1.0 is overwritten with 1.0
        // and pushed through updateConfiguration, so sp-sized text ignores the system font
        // setting. Example: 1.15 becomes 1.0; at 1.0 nothing is written.
        val resources = super.getResources()
        if (resources != null && resources.configuration != null && resources.configuration.fontScale != 1.0f) {
            val configuration = resources.configuration
            configuration.fontScale = 1.0f //设置正常字体大小的倍数
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

    override fun onClick(v: View?) {

    }

}
