/*
 * Pairs a presenter that loads list data by page number with a view that receives each page and
 * manages the refresh, load-more, empty and completion states.
 */
package cn.com.syrabex.tripbus.base

import cn.com.syrabex.tripbus.ui.BasePresenter
import cn.com.syrabex.tripbus.ui.BaseView

interface BaseListContract {
    interface Presenter<S> : BasePresenter {
        fun initData(page: Int)// 初始化数据
    }

    /**
     * finishView has an empty default body, so implementers need not override it.
     */
    interface View<S> : BaseView<Presenter<S>> {
        /**
         * 初始化数据完成
         *
         * @param list 每页展示数据
         */
        fun initData(list: List<S>)

        /**
         * 初始化刷新监听器
         */
        fun setRefreshListener()

        /**
         * 初始化加载更多监听器
         */
        fun setLoadMoreListener()

        /**
         * 初始化空数据视图
         */
        fun setEmptyView()

        /**
         * 刷新或加载更多结束，隐藏刷新或加载提示
         */
        fun loadComplete()

        /**
         * 结束页面
         */
        fun finishView() {}
    }
}
