/*
 * Shows the order record of one shift: the shift id comes from the launching intent, and the
 * driver's line and bus come from the logged-in user. initView sets up the toolbar, the list and
 * the adapter, then sends the request. The response is parsed to fill the income, the passenger
 * count and the first order's name and time, and its order list goes to the adapter. The progress
 * dialog opens before the request and closes on success, on error, or when the service, line or
 * bus is missing.
 */
package com.example.haixing_driver.ui.recorddetail

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.base.BaseActivity
import com.example.haixing_driver.R
import com.example.haixing_driver.adapter.DriveAdapter
import com.example.haixing_driver.bean.OrderDetailBean
import com.example.haixing_driver.bean.orderInfoBean
import com.example.haixing_driver.http.HICallback
import retrofit2.Call
import java.util.ArrayList

class RecordDetailActivity : BaseActivity() {

    private lateinit var shiftId: String
    private lateinit var mAdapter: DriveAdapter
    private var mData: MutableList<orderInfoBean> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_record_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        val rdToolbar = findViewById<Toolbar>(R.id.rd_toolbar)
        initActionBar(rdToolbar, R.drawable.icon_back, false)

        val rdTitle = findViewById<TextView>(R.id.rd_title)
        setToolBarTitle(rdTitle, "订单详情")

        initRv()
    }

    private fun initData() {
        requestOrderDetail()
    }

    /**
     * Builds mAdapter before the request is sent, because the success callback uses it.
     */
    private fun initRv() {
        findViewById<RecyclerView>(R.id.rd_recycler).layoutManager =
            LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        mAdapter = DriveAdapter(R.layout.item_drive_rv)
        mAdapter.bindToRecyclerView(findViewById(R.id.rd_recycler))

        // orEmpty keeps the lateinit shiftId set before requestOrderDetail reads it.
        shiftId = intent.getStringExtra("shiftId").orEmpty()

        initData()
    }

    fun requestOrderDetail() {
        showProgressDialog("加载中...")
        val user = mLoginManager?.user
        val lineId = user?.lineId
        val busId = user?.busId
        // The request needs both the driver's line and bus
        if (lineId != null && busId != null) {
            // enqueue returns Unit, so the elvis at the end runs only when mService is null,
            // closing the dialog that no callback would close.
            mService?.orderRecordDetail(shiftId, lineId, busId)?.enqueue(object : HICallback() {
                override fun onSuccess(call: Call<String>, data: String) {
                    dismissProgressDialog()

                    val bean = JsonUtils.parse(data, OrderDetailBean::class.java)
                    findViewById<AppCompatTextView>(R.id.rd_income).text = "￥" + bean.totalShiftCount
                    findViewById<TextView>(R.id.rd_num).text = "${bean.peopleNumCount}人"
                    // Swaps in the response's list instead of copying it into the old one.
                    mData = bean.orderList as MutableList<orderInfoBean>
                    // The header line and time come from the first order only; with an empty list
                    // they stay unchanged.
                    if (mData.isNotEmpty()) {
                        findViewById<TextView>(R.id.rd_lines).text = mData[0].shiftName
                        findViewById<TextView>(R.id.rd_time).text = DateUtils.millis2String(mData[0].publishTime)
                    }

                    mAdapter.setNewData(mData)
                }

                override fun onError(call: Call<String>?, code: Int, msg: String?) {
                    dismissProgressDialog()
                }
            }) ?: dismissProgressDialog()
        } else {
            dismissProgressDialog()
        }
    }
}
