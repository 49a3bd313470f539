/*
 * Shows a full-screen splash image that fades in over three seconds while an image base URL is
 * fetched in the background, then either opens the login screen or shows a user-agreement popup
 * first. onCreate sets up the window and obtains the login manager and API service before
 * initView, which needs the service for the fetch. When the animation ends, the stored
 * "user_aggrement" flag decides the path: 1 goes on to login, anything else shows the agreement
 * popup. Declining opens a second popup that can reopen the first or close the activity, and each
 * popup dims the window while it is shown.
 */
package cn.com.syrabex.tripbus.ui.start

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.utils.PreferencesUtils
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.tripbus.manager.LoginManager
import cn.com.syrabex.tripbus.ui.login.AccountLoginActivity

import com.example.haixing_driver.R
import com.example.haixing_driver.Constants
import com.example.haixing_driver.application.App
import com.example.haixing_driver.http.HICallback
import com.example.haixing_driver.http.HiApi
import com.example.haixing_driver.http.HiService
import com.example.haixing_driver.ui.login.WebActivity

import retrofit2.Call

class StartActivity : Activity() {

    private val PERMISSION_REQUEST_CODE = 600
    private val permissions: Array<String> = arrayOf<String>(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    var mLoginManager: LoginManager? = null
    var mService: HiService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.APP_STATUS = 1
        // The no-title feature must be requested before setContentView; Android throws if content
        // has already been added when requestWindowFeature is called.
        this.beforeSetContentView()
        this.setContentView(R.layout.activity_start)
        mLoginManager = LoginManager.getInstance(this)
        // Must be assigned before initView, because updateImageUrl skips the fetch entirely while
        // mService is null.
        mService = HiApi.instance.apiService
        this.initView(savedInstanceState)
    }

    fun beforeSetContentView() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    fun initView(savedInstanceState: Bundle?) {


        this.updateImageUrl()
        // Fades the splash image from 30% to full opacity over 3000 ms; the end of this animation
        // is what moves the screen forward.
        val alphaAnimation = AlphaAnimation(0.3f, 1.0f)
        alphaAnimation.setDuration(3000)
        alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                // The default of 0 means a first launch with nothing stored shows the popup; only
                // a stored 1 skips it.
                if (PreferencesUtils.get(
                        this@StartActivity.getApplicationContext(),
                        "user_aggrement",
                        0
                    ) == 0
                ) {
                    showPoupUserAgreement()
                } else {
                    // requestPermission only calls goToMain, so an accepted agreement leads
                    // straight to the login screen.
                    this@StartActivity.requestPermission()
                }
            }
        })
        this.findViewById<ImageView>(R.id.start)
            .startAnimation(alphaAnimation)
    }

    /**
     * The request is asynchronous and runs alongside the animation, so the result may arrive after
     * this screen has moved on. An error is ignored and leaves any value already stored by App.set
     * in place.
     */
    private fun updateImageUrl() {
        if (mService != null) {
            val listCall = mService!!.imageUrl()
            listCall?.enqueue(object : HICallback() {
                /**
                 * 请求成功
                 * @param data
                 */
                override fun onSuccess(call: Call<String>?, data: String?) {
                    // A trailing "/" is ensured so the stored value can be joined with a file name
                    // directly, e.g. "host/img" becomes "host/img/".
                    if (!data.isNullOrEmpty()) {
                        App.set(
                            Constants.EXTRA_IMAGE_SUFFIX,
                            if (data.endsWith("/")) data else data + "/"
                        )
                    }
                }

                /**
                 * 请求失败
                 * @param msg
                 */
                override fun onError(call: Call<String>?, code: Int, msg: String?) {
                }
            })
        }
    }

    /**
     * 设置协议
     *
     * @param user_tip
     */
    private fun initProtocol(user_tip: TextView) {
        val text = this.getString(R.string.user_tip)
        // The text must contain 《 before 》: if either is missing, indexOf gives -1 and setSpan
        // rejects the range. The +1 makes the span include the closing bracket, e.g. 《 at 3 and 》
        // at 8 gives the range 3 to 9.
        val startIndex = text.indexOf("《")
        val endIndex = text.indexOf("》") + 1
        val spannableString = SpannableStringBuilder(text)
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(
                    this@StartActivity.getApplicationContext(),
                    WebActivity::class.java
                )
                // Opens WebActivity with a title and a type value for it to read; the application
                // context works here because the call goes through this activity's startActivity.
                intent.putExtra(Constants.EXTRA_TITLE, "隐私政策").putExtra(Constants.WEB_TYPE, 1)
                this@StartActivity.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                // Draws the clickable part in the link color without the usual underline.
                ds.setColor(ds.linkColor)
                ds.isUnderlineText = false
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Colors the same bracketed range with the common module's primary color.
        spannableString.setSpan(
            ForegroundColorSpan(
                OutdatedUtils.getColor(
                    this@StartActivity.getApplicationContext(),
                    cn.com.syrabex.common.R.color.colorPrimary
                )
            ),
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        user_tip.movementMethod = LinkMovementMethod.getInstance()
        user_tip.setText(spannableString)
    }

    private fun goToMain() {
        val intent = Intent(App.getContext(), AccountLoginActivity::class.java)
        startActivity(intent)
        // Finishing removes the splash screen from the back stack, so Back from the login screen
        // does not return here.
        finish()
    }

    private fun showPoupUserAgreement() {
        // Inflated with a null root; the popup window supplies the full-screen size instead.
        val view = LayoutInflater.from(this).inflate(R.layout.popup_user_aggrement, null)
        val tv_agree = view.findViewById<TextView>(R.id.tv_btn_agree)
        val tv_unagree = view.findViewById<TextView>(R.id.tv_btn_unagree)
        val user_tip = view.findViewById<TextView>(R.id.user_tip)
        val popupWindow = PopupWindow(
            view,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // A non-focusable popup that ignores outside touches stays up until one of its buttons is
        // tapped.
        popupWindow.isFocusable = false
        initProtocol(user_tip)
        popupWindow.isClippingEnabled = false
        popupWindow.isOutsideTouchable = false
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                lightOn()
            }
        })

        //显示PopupWindow
        if (!popupWindow.isShowing) {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0)
            // Dims the activity window behind the popup; lightOn in the dismiss listener restores
            // it.
            lightOff()

            // Writes 0 while the popup is shown, so a launch interrupted at this point shows it
            // again.
            PreferencesUtils.put(this@StartActivity, "user_aggrement", 0)
        }

        tv_agree.setOnClickListener {
            // The stored 1 lets later launches skip the popup and go straight on after the
            // animation.
            PreferencesUtils.put(this@StartActivity, "user_aggrement", 1)
            requestPermission()
            popupWindow.dismiss()
            lightOn()
        }
        tv_unagree.setOnClickListener {
            // Declining keeps the flag at 0 and moves to the second popup, which has its own
            // dimming.
            PreferencesUtils.put(this@StartActivity, "user_aggrement", 0)
            popupWindow.dismiss()
            lightOn()
            showPoupUserUnAgreement()
        }
    }

    private fun showPoupUserUnAgreement() {
        val view = LayoutInflater.from(this).inflate(R.layout.popup_user_unaggrement, null)
        val tv_agree = view.findViewById<TextView>(R.id.tv_btn_agree_continue)
        val tv_unagree = view.findViewById<TextView>(R.id.tv_btn_unagree_continue)
        val popupWindow = PopupWindow(
            view,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        popupWindow.isFocusable = false
        popupWindow.isClippingEnabled = false
        popupWindow.isOutsideTouchable = false
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                lightOn()
            }
        })

        //显示PopupWindow
        if (!popupWindow.isShowing) {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0)
            lightOff()

            PreferencesUtils.put(this@StartActivity, "user_aggrement", 0)
        }

        // Going back to the agreement leaves the flag at 0; only the agree button on the first
        // popup stores 1.
        tv_agree.setOnClickListener {
            PreferencesUtils.put(this@StartActivity, "user_aggrement", 0)
            showPoupUserAgreement()
            popupWindow.dismiss()
            // Runs after dismiss, whose listener has just restored full brightness, so the window
            // is dimmed again for the reopened agreement popup.
            lightOff()
        }
        tv_unagree.setOnClickListener {
            PreferencesUtils.put(this@StartActivity, "user_aggrement", 0)
            // Closing here leaves the flag at 0, so the next launch shows the agreement again.
            this@StartActivity.finish()
            popupWindow.dismiss()
            lightOn()
        }
    }

    private fun lightOff() {
        val lp: WindowManager.LayoutParams = this.getWindow().getAttributes()
        // Window alpha applies to the whole activity window; 0.3 here matches the start value of
        // the splash fade.
        lp.alpha = 0.3f
        this.getWindow().setAttributes(lp)
    }

    private fun lightOn() {
        val lp: WindowManager.LayoutParams = this.getWindow().getAttributes()
        lp.alpha = 1f
        this.getWindow().setAttributes(lp)
    }

    private fun requestPermission() {
        goToMain()
    }

    /**
     * Stops at the first permission that is not granted; an empty array returns true.
     */
    private fun checkPermissionAllGranted(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(App.getContext(), permission)
                != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results for request code 600 are handled; any other code is ignored here.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Check if all permission granted
            var allGranted = true
            // An empty result array, which Android delivers when the request is cancelled, leaves
            // allGranted true.
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                    break
                }
            }
            if (allGranted) {
                goToMain()
            } else {
                // Both branches go to the login screen; a denial only adds this toast telling the
                // user to grant the permissions in the app's settings.
                CustomToast.info(
                    this,
                    "您好，当前应用缺少必要权限，请到 “应用信息 -> 权限” 中授予所需权限。"
                )
                goToMain()
            }
        }
    }
}
