/*
 * Screen opened through show, which passes the version info and the force flag as intent extras.
 * initView reads them, fills in the version name and description, and hides the skip button for a
 * forced update. Tapping update passes the version info to AppUpgradeManager and calls its
 * startDown. Tapping skip stores the version name under UPDATE_IGNOR_VERSION in the app's
 * preferences, then calls popActivity.
 */
package com.example.haixing_driver.manager.upgrade

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.com.syrabex.tripbus.base.BaseActivity

import com.example.haixing_driver.Constants
import com.example.haixing_driver.R
import com.example.haixing_driver.application.App
import com.example.haixing_driver.bean.VersionInfo

/**
 * In-app update: shows the new version and downloads it; an update that is not forced may be
 * skipped, which keeps its version from being offered again.
 */
class UpgradeActivity : BaseActivity() {

    private lateinit var versionInfo: VersionInfo

    override fun getLayoutId(): Int = R.layout.activity_upgrade

    override fun initView(savedInstanceState: Bundle?) {
        // The !! throws if the screen is started without this extra, so it is meant to be opened
        // only through show.
        versionInfo = intent.getParcelableExtra(EXTRA_VERSION_INFO)!!
        findViewById<TextView>(R.id.upgrade_version).text = versionInfo.versionName
        findViewById<TextView>(R.id.upgrade_desc).text = versionInfo.versionDesc
        findViewById<View>(R.id.upgrade_update).setOnClickListener(this)
        val ignore = findViewById<View>(R.id.upgrade_ignore)
        // The force flag defaults to false, so a missing extra leaves the skip button visible.
        ignore.visibility = if (intent.getBooleanExtra(EXTRA_IS_FORCE, false)) View.GONE else View.VISIBLE
        ignore.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.upgrade_update -> AppUpgradeManager.getInstance(this, versionInfo).startDown()
            R.id.upgrade_ignore -> {
                // The version name is stored before the screen is popped, so the skip is recorded
                // even though the screen closes straight after.
                App.set(Constants.UPDATE_IGNOR_VERSION, versionInfo.versionName)
                popActivity()
            }
        }
    }

    companion object {
        private const val EXTRA_VERSION_INFO = "version_info"
        private const val EXTRA_IS_FORCE = "is_force"

        @JvmStatic
        fun show(activity: Activity, versionInfo: VersionInfo, isForce: Boolean) {
            activity.startActivity(Intent(activity, UpgradeActivity::class.java)
                .putExtra(EXTRA_VERSION_INFO, versionInfo)
                .putExtra(EXTRA_IS_FORCE, isForce))
        }
    }
}
