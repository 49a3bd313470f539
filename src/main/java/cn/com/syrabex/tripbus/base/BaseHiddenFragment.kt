/*
 * Calls initData on the first show after each view creation: onViewCreated sets the flag, and both
 * the first onHiddenChanged(false) and onDestroyView clear it.
 */
package cn.com.syrabex.tripbus.base

import android.os.Bundle
import android.view.View

/**
 * 基类Fragment
 */
abstract class BaseHiddenFragment : BaseFragment() {

    private var isViewCreate = false


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreate = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isViewCreate = false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isViewCreate) {
            isViewCreate = false
            initData()
        }
    }
}
