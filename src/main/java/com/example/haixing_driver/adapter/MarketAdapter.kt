/*
 * Lists installed packages from PackageInfo items. Each row shows the application name that
 * AppUtils looks up by package name, and the icon from PackageManager.
 */
package com.example.haixing_driver.adapter

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

import cn.com.syrabex.common.utils.AppUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.haixing_driver.R

class MarketAdapter(layoutResId: Int) : BaseQuickAdapter<PackageInfo, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: PackageInfo) {
        helper.setText(
            R.id.market_item_tv,
            AppUtils.getApplicationNameByPackageName(mContext, item.packageName)
        )
        // A package uninstalled since the list was made has no icon to show.
        val icon: Drawable? = try {
            mContext.applicationContext.packageManager.getApplicationIcon(item.packageName)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        // A null icon clears the ImageView, so a recycled row does not keep the previous app's
        // icon.
        helper.setImageDrawable(R.id.market_item_iv, icon)
    }

}
