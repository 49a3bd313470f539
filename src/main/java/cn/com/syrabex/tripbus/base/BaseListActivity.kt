/*
 * Runs a paged list screen in which a SwipeRefreshLayout wraps a RecyclerView fed by a
 * BaseQuickAdapter, and a presenter loads the data by page number. A pull-to-refresh resets mPage
 * to 1 and requests that page. A load-more request increments mPage and requests the next page.
 * When loading finishes, loadComplete reads mPage to choose whether to stop the spinner or the
 * adapter's loading footer. Subclasses must assign mAdapter and mPresenter before the listener,
 * empty-view or loading methods run, because those lateinit fields are read there.
 */
package cn.com.syrabex.tripbus.base

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.com.syrabex.common.utils.OutdatedUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.haixing_driver.R

abstract class BaseListActivity<T> : BaseActivity(), BaseListContract.View<T>,
    SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener,
    BaseQuickAdapter.OnItemClickListener {
    /**
     * Page number last requested from the presenter; 1 means the first page.
     */
    protected var mPage = 1
    protected lateinit var mList: List<T>
    protected lateinit var mAdapter: BaseQuickAdapter<T, BaseViewHolder>
    protected lateinit var mBaseRecycler: RecyclerView
    protected lateinit var mPresenter: BaseListContract.Presenter<T>
    private lateinit var mRefreshLayout: SwipeRefreshLayout



    override fun initView(savedInstanceState: Bundle?) {
        mRefreshLayout = findViewById(R.id.refreshLayout)
        mBaseRecycler = findViewById(R.id.baseRecycler)
        // Sets the four colours the refresh spinner cycles through.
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
        mAdapter.setOnLoadMoreListener(this, findViewById(R.id.baseRecycler))
    }

    override fun setEmptyView() {
        mAdapter.setEmptyView(R.layout.layout_empty_view)
    }

    override fun loadComplete() {
        // Example: after a load-more call moves mPage from 1 to 2, the else branch ends the
        // footer; after a refresh, mPage is 1, so only the spinner is hidden.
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
     * The page is advanced before the request, so loadComplete later sees a value above 1.
     */
    override fun onLoadMoreRequested() {
        mPage++
        mPresenter.initData(mPage)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }


}
