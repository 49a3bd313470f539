/*
 * Runs a paged list inside a fragment using the shared recycler layout, with a SwipeRefreshLayout
 * around a RecyclerView fed by a BaseQuickAdapter. A presenter loads each page by number. Refresh
 * resets mPage to 1 and load-more increments it, and both then ask the presenter for that page.
 * loadComplete uses mPage to choose which loading indicator to stop. Views are looked up through
 * the fragment's view, so initView and setLoadMoreListener need that view to exist, and mAdapter
 * and mPresenter must be assigned before they are used.
 */
package cn.com.syrabex.tripbus.base

import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.com.syrabex.common.utils.OutdatedUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.haixing_driver.R

abstract class BaseListFragment<T> : BaseFragment(),
    BaseListContract.View<T>, SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemClickListener {
    protected var mPage = 1
    protected lateinit var mList: List<T>
    protected lateinit var mAdapter: BaseQuickAdapter<T, BaseViewHolder>
    protected lateinit var mBaseRecycler: RecyclerView
    protected lateinit var mPresenter: BaseListContract.Presenter<T>
    private lateinit var mRefreshLayout: SwipeRefreshLayout

    /**
     * The layout must contain the refreshLayout and baseRecycler ids that initView looks up.
     */
    override fun getLayoutId(): Int {
        return R.layout.layout_base_recycler
    }

    override fun initView() {
        // view!! throws if this runs before the fragment's view is created or after it is
        // destroyed.
        mRefreshLayout = view!!.findViewById(R.id.refreshLayout)
        mBaseRecycler = view!!.findViewById(R.id.baseRecycler)
        mRefreshLayout.setColorSchemeColors(
            OutdatedUtils.getColor(mContext, cn.com.syrabex.common.R.color.holo_blue_bright),
            OutdatedUtils.getColor(mContext, cn.com.syrabex.common.R.color.holo_green_light),
            OutdatedUtils.getColor(mContext, cn.com.syrabex.common.R.color.holo_orange_light),
            OutdatedUtils.getColor(mContext, cn.com.syrabex.common.R.color.holo_red_light)
        )
    }

    override fun setRefreshListener() {
        mRefreshLayout.isEnabled = true
        mRefreshLayout.setOnRefreshListener(this)
    }

    override fun setLoadMoreListener() {
        // Passes the recycler so the adapter can trigger onLoadMoreRequested when the list is
        // scrolled to its end.
        mAdapter.setOnLoadMoreListener(this, view!!.findViewById(R.id.baseRecycler))
    }

    override fun setEmptyView() {
        mAdapter.setEmptyView(R.layout.layout_empty_view)
    }

    override fun loadComplete() {
        // Example: on the first page after a refresh, mPage is 1 and the spinner is hidden; after
        // one load-more, mPage is 2 and the adapter's footer is ended instead.
        if (mPage == 1) {
            if (mRefreshLayout.isRefreshing) {
                mRefreshLayout.isRefreshing = false
            }
        } else {
            if (mAdapter.isLoadMoreEnable and mAdapter.isLoading) {
                mAdapter.loadMoreComplete()
            }
        }
    }

    override fun onRefresh() {
        mPage = 1
        mPresenter.initData(mPage)
    }

    /**
     * Incrementing before the request makes loadComplete take its load-more branch when this page
     * returns.
     */
    override fun onLoadMoreRequested() {
        mPage++
        mPresenter.initData(mPage)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }


}
