/*
 * Lets the signed-in user start account cancellation by phoning support: it shows the masked
 * account phone and sends taps on either phone view into one call flow. The preference
 * "is_aggrement_call" holds the permission state: 0 before any answer, 1 once CALL_PHONE is
 * granted, and 2 after a denial. While it is 0, a confirmation dialog comes first and then the
 * system permission request. The result handler records the answer and either opens the dialer or
 * shows a toast.
 */
package com.example.haixing_driver.ui.login

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import cn.com.syrabex.common.utils.PreferencesUtils
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.tripbus.base.BaseActivity

import com.example.haixing_driver.R
import com.example.haixing_driver.application.App

class AccountCancelActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initActionBar(toolbar, R.drawable.icon_black_back)
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        setToolBarTitle(toolbarTitle, "注销账号")


        // Both views use the activity as their click listener, so taps on either one land in
        // onClick below.
        val iv_phone: ImageView = findViewById(R.id.tv_phone)
        iv_phone.setOnClickListener(this)
        val tv_phone_kf: TextView = findViewById(R.id.tv_phone_kf)
        tv_phone_kf.setOnClickListener(this)
        initData()
    }

    private fun initData() {
        // With no logged-in user, the phone field keeps its layout text.
        val user = mLoginManager?.user
        if(user != null){
            // Keeps the first three characters and characters 7 to 10, so 12345678901 becomes
            // 123****8901. The number needs at least 11 characters, because substring(7, 11)
            // throws on a shorter one.
            findViewById<TextView>(R.id.phone).text = user.ownerPhone.substring(0, 3) +"****"+ user.ownerPhone.substring(7, 11)
        }
    }

    /**
     * A null view, or any other view id, matches no branch and is ignored.
     */
    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_phone, R.id.tv_phone_kf -> call()
        }
    }

    private fun call() {
        // The explanation dialog appears only while the flag is still 0. Once the flag is 1 or 2,
        // a tap goes straight to requestPermission.
        if(PreferencesUtils.get(applicationContext,"is_aggrement_call", 0)==0){
            val builder = AlertDialog.Builder(this)
            builder.setTitle("温馨提示").setMessage("再次确认您即将申请注销当前登录账号，我们将申请您拨打电话的权限")
                .setCancelable(false)
                .setPositiveButton("确认"){ dialog, _ ->
                    dialog.dismiss()
                    // Only the confirm button moves on. Cancel just closes the dialog and leaves
                    // the flag at 0, so the next tap asks again.
                    requestPermission()
                }
                .setNegativeButton("取消"){ dialog, _ ->
                    dialog.dismiss()
                }
            val dialog = builder.create()
            if(!dialog.isShowing){
                dialog.show()
            }
        }else{
            requestPermission()
        }
    }
    /**
     * 打电话
     */
    private fun callPhone() {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:00000000000"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun requestPermission(){
        // Below Android 6.0, permissions are granted at install time, so the dialer opens
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callPhone()
        } else if ((checkPermissionAllGranted())) {
            callPhone()
        } else {
            // The system prompt is requested only while the flag is 0, so when it holds 2 this
            // branch does nothing.
            if (PreferencesUtils.get(applicationContext,"is_aggrement_call", 0)==0) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), 10010)
            }
        }
    }

    /**
     * When CALL_PHONE is granted, this check also sets the flag to 1 as a side effect, which skips
     * the dialog on later taps.
     */
    private fun checkPermissionAllGranted() : Boolean {
        if (ContextCompat.checkSelfPermission(App.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
        PreferencesUtils.put(this@AccountCancelActivity,"is_aggrement_call", 1)
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 10010 is the request code passed to requestPermissions above; results for any other code
        // are ignored here.
        if (requestCode == 10010) {
            var hasAllGranted = true
            // A single non-granted entry is enough to treat the whole request as refused.
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    hasAllGranted = false
                    break
                }
            }
            if (hasAllGranted) {
                PreferencesUtils.put(this@AccountCancelActivity,"is_aggrement_call", 1)
                callPhone()
            } else {
                CustomToast.info(this@AccountCancelActivity, "您好，当前应用缺少必要权限，请到 “应用信息 -> 权限” 中授予所需权限。")
                // Storing 2 makes later taps skip both the dialog and the system prompt.
                PreferencesUtils.put(this@AccountCancelActivity,"is_aggrement_call", 2)
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_account_cancel
    }
}
