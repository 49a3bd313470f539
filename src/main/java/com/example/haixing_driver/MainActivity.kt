package com.example.haixing_driver

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.ui.start.StartActivity

import com.example.haixing_driver.manager.upgrade.CheckUpdateManager
import com.example.haixing_driver.ui.OrderRecord.OrderRecordActivity
import com.example.haixing_driver.ui.aboutus.AboutUsActivity
import com.example.haixing_driver.ui.addorder.AddOrderActivity
import com.example.haixing_driver.ui.drive.DriveInfoActivity
import com.example.haixing_driver.ui.login.AccountCancelActivity

/**
 * Home screen after login: the entries to the driver's screens and the update check, which also
 * runs silently when the screen opens.
 */
class MainActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initView(savedInstanceState: Bundle?) {
        initActionBar(findViewById(R.id.main_toolbar), R.drawable.icon_back, false)
        setToolBarTitle(findViewById<TextView>(R.id.main_title), R.string.app_name)
        // Each entry goes through onClick below; an id added here needs its branch there.
        for (id in intArrayOf(R.id.main_drive, R.id.main_add_order, R.id.main_order_record,
                R.id.main_about_us, R.id.main_account_cancel, R.id.main_check_update)) {
            findViewById<View>(id).setOnClickListener(this)
        }
        // false gives the silent check; the button below passes true.
        CheckUpdateManager(this, false).checkUpdate()
    }

    override fun isShowBacking(): Boolean = false

    override fun onClick(v: View?) {
        when (v?.id) {
            // Only the drive entry passes an extra, type 1, to the next screen.
            R.id.main_drive -> pushActivity(Intent(mContext, DriveInfoActivity::class.java).putExtra("type", 1))
            R.id.main_add_order -> startActivity(AddOrderActivity::class.java)
            R.id.main_order_record -> startActivity(OrderRecordActivity::class.java)
            R.id.main_about_us -> startActivity(AboutUsActivity::class.java)
            R.id.main_account_cancel -> startActivity(AccountCancelActivity::class.java)
            // true marks this check as one the user asked for, unlike the silent one on opening.
            R.id.main_check_update -> CheckUpdateManager(this, true).checkUpdate()
        }
    }

    /**
     * Every screen of a restarted process hands over to this one; it goes back through the start
     * screen instead of handing over to itself.
     */
    override fun protectApp() {
        startActivity(Intent(this, StartActivity::class.java))
        // Finishing keeps this home screen from staying under the start screen.
        finish()
    }
}
