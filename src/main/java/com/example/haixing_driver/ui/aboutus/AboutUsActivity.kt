/*
 * Shows the about-us screen. initView sets up the toolbar with a back icon and title, and fills
 * the version line from the app's version name. It also makes the activity the click handler for
 * the user-agreement text, so a tap on it opens WebActivity.
 */
package com.example.haixing_driver.ui.aboutus

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import cn.com.syrabex.common.utils.AppUtils
import cn.com.syrabex.tripbus.base.BaseActivity

import com.example.haixing_driver.R
import com.example.haixing_driver.ui.login.WebActivity

class AboutUsActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        val mToolbar: Toolbar = findViewById(R.id.aboutUs_toolbar)
        initActionBar(mToolbar, R.drawable.icon_back, false)
        val mTvTitle: AppCompatTextView = findViewById(R.id.aboutUs_title)
        setToolBarTitle(mTvTitle, R.string.home_about_us)
        val mTvCurrentVersion: TextView = findViewById(R.id.currentVersion)
        mTvCurrentVersion.text = getString(R.string.current_version, AppUtils.getVersionName(mContext))
        val mTvUserAg: TextView = findViewById(R.id.user_aggrement)
        // The activity itself is the listener, so taps arrive in onClick below, where they are
        // matched by view id.
        mTvUserAg.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.user_aggrement -> startActivity(Intent(mContext, WebActivity::class.java))
            else -> {
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_about_us
}
