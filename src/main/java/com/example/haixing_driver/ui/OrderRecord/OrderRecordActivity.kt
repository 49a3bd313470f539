/*
 * Shows the order records of the logged-in user's line and bus for one month, fetched 10 shifts
 * per page through orderRecord and listed with RideRecordAdapter. The month starts as the current
 * one and can be changed in a YMPickerDialog. The header text in the "年…月" form is both the
 * display and the source that load-more parses back into a year-month query. mData and page are
 * shared by the picker, load-more and the request callback: a new month clears mData and resets
 * page to 1, load-more bumps page, and a failed later page steps it back.
 */
package com.example.haixing_driver.ui.OrderRecord

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.widget.YMPickerDialog
import cn.com.syrabex.tripbus.base.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.haixing_driver.R
import com.example.haixing_driver.adapter.RideRecordAdapter
import com.example.haixing_driver.bean.OrderRecordList
import com.example.haixing_driver.bean.Passenger
import com.example.haixing_driver.bean.Shift
import com.example.haixing_driver.http.HICallback
import com.example.haixing_driver.ui.recorddetail.RecordDetailActivity
import java.util.Calendar
import retrofit2.Call

class OrderRecordActivity : BaseActivity(),BaseQuickAdapter.OnItemClickListener {

    /**
     * Holds every loaded shift across pages. The adapter is handed this same list, and onItemClick
     * indexes it by row position.
     */
    private var  mData:MutableList<Shift> = ArrayList()
    private val calendar = Calendar.getInstance()
    private lateinit var mAdapter:RideRecordAdapter
    private  var  datePickerDialog: YMPickerDialog? = null
    /**
     * Captured once when the activity is created. Calendar.MONTH is 0-based, so January is 0 and
     * every use adds 1 before display or query.
     */
    private  var  mCurrentYear:Int = calendar[Calendar.YEAR]
    private  var mCurrentMonth:Int = calendar[Calendar.MONTH]
    private var passengers = mutableListOf<Passenger>()//乘车人列表
    private  var  mCurrentDay :Int = calendar[Calendar.DAY_OF_MONTH]
    /**
     * One-based page number shared with the callback; it must equal the page last requested so
     * that failure handling can step it back.
     */
    private var page =  1

    override fun initView(savedInstanceState: Bundle?) {
        val mToolbar: Toolbar = findViewById(R.id.record_toolbar)
        initActionBar(mToolbar, R.drawable.icon_back, false)
        setToolBarTitle(
            findViewById<TextView>(R.id.record_title),
            "订单记录"
        )
        initRv()
        // The dialog is built on the first tap and reused. Later taps only reset its start to the
        // stored year, month and day before showing it.
        findViewById<ImageView>(R.id.header_action_date).setOnClickListener {
            if (datePickerDialog == null) {
                datePickerDialog = this.let {
                    // monthOfYear is 0-based like Calendar.MONTH and the day argument is ignored,
                    // so only year and month drive the query.
                    YMPickerDialog(mContext, { _, year, monthOfYear, _ ->
                            val month = monthOfYear + 1
                            // Months below 10 get a leading zero so the month is always two
                            // digits: month 3 gives "$year-03" and month 11 gives "$year-11".
                            if(month<10){
                                val time = "$year-0$month"
                                // Clearing the list and resetting page before the request keeps
                                // rows of the previously shown month from mixing with the new one.
                                mData.clear()
                                mAdapter.notifyDataSetChanged()
                                page = 1
                                requestOrderRecord(time)
                            }else{
                                mData.clear()
                                mAdapter.notifyDataSetChanged()
                                page = 1
                                requestOrderRecord("$year-$month")
                            }
                        // The header is set after the request is enqueued, before any response
                        // arrives; load-more later reads the month back from this text.
                        mHeaderDate.text =   "$year"+"年"+"$month"+"月"

                    }, mCurrentYear, mCurrentMonth, mCurrentDay)
                }
            } else {
                datePickerDialog!!.updateStartDate(mCurrentYear, mCurrentMonth, mCurrentDay)
            }
            datePickerDialog?.show()
        }
        // Must run after initRv, because mAdapter is lateinit and is only assigned there.
        initlistener()
    }

    /**
     * Each load-more asks for page + 1 of whichever month the header currently shows.
     */
    private  fun  initlistener(){
        mAdapter.setOnLoadMoreListener({
            page = page + 1
            // 从标题中的“yyyy年M月”取出年份和月份
            val year = mHeaderDate.text.toString().split("年")[0]
            var month = mHeaderDate.text.toString().split("年")[1].replace("月","")
            // Uses the same zero padding as the picker, so "3" becomes "03". This depends on the
            // header keeping the exact form written in initRv and the picker.
            if(month.toInt()<10 ){
                requestOrderRecord("$year-0$month")
            }else {
                requestOrderRecord("$year-$month")
            }
        })
    }
    /**
     * The view is looked up on first use, so the first read must come after the layout holding
     * these ids is set; initRv is the first reader.
     */
    private val mHeaderDate:TextView by lazy {
        findViewById<TextView>(R.id.header_date)
    }
    private val mHeaderAmount:TextView by lazy {
        findViewById<TextView>(R.id.header_amount)
    }
    private val mRecyclerView:RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.record_recycler)
    }
    private  fun  initRv(){
        val manager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.setLayoutManager(manager)
        // Created and bound before the first request, so the callbacks and initlistener find it
        // assigned.
        mAdapter = RideRecordAdapter(R.layout.item_face_record)
        mAdapter.setOnItemClickListener(this@OrderRecordActivity)
        mAdapter.bindToRecyclerView(mRecyclerView)
        // The display month is mCurrentMonth + 1 without padding, giving "…年3月", which is the
        // shape load-more parses.
        mHeaderDate.text = "$mCurrentYear"+"年"+"${mCurrentMonth+1}"+"月"

        // Initial load for the current month, with the same padding and reset as a picker choice.
        if(mCurrentMonth+1<10){
            mData.clear()
            page = 1
            requestOrderRecord("$mCurrentYear-0${mCurrentMonth+1}")
        }else{
            mData.clear()
            page = 1
            requestOrderRecord("$mCurrentYear-${mCurrentMonth+1}")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_record
    }

    private fun initData() {

    }

    /**
     * The empty check stops a tap from indexing an empty list. Otherwise position is used directly
     * as an index into mData, which is the list the adapter shows.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (mData.size == 0) return
        intent = Intent(mContext, RecordDetailActivity::class.java)
        intent.putExtra("shiftId", mData[position].shiftId)
        startActivity(intent)
    }

    /**
     * time is a year-month string such as "$year-03". lineId and busId fall back to empty strings
     * when there is no user, and are still sent.
     */
    private fun requestOrderRecord(time: String) {
        showProgressDialog("加载中...")
        val user = mLoginManager?.user
        val lineId =  user?.lineId ?: ""
        val busId = user?.busId ?: ""
        mService?.orderRecord(lineId, time, page,10,busId)
            ?.enqueue(object : HICallback() {
                override fun onSuccess(call: Call<String>, data: String) {
                    dismissProgressDialog()
                    val  list=  JsonUtils.parse(data, OrderRecordList::class.java)
                    // The total income shown is taken from the first row of the response on every
                    // page.
                    mHeaderAmount.text="总收入¥"+list.rows[0].totalCount
                    // An empty shift list on page 1 shows the empty view. On a later page it ends
                    // load-more, and page stays at the value that returned nothing.
                    if (list.rows[0].shift.size == 0) {
                        if(page == 1) {
                            findViewById<View>(R.id.empty_view_order).visibility = View.VISIBLE
                            mRecyclerView.visibility = View.GONE
                        }else{
                            findViewById<View>(R.id.empty_view_order).visibility = View.GONE
                            mRecyclerView.visibility = View.VISIBLE
                            mAdapter.loadMoreEnd()
                        }
                        return
                    }
                    findViewById<View>(R.id.empty_view_order).visibility = View.GONE
                    mRecyclerView.visibility = View.VISIBLE
                    // New shifts are appended to mData and the same list is handed back to the
                    // adapter, so earlier pages stay visible.
                    mData.addAll(list.rows[0].shift)
                    mAdapter.setNewData(mData)
                }

                override fun onError(call: Call<String>?, code: Int, msg: String?) {
                    // A first page that fails shows the empty view; a later one keeps the loaded
                    // rows, marks load-more failed and steps the page back.
                    if (page == 1) {
                        findViewById<View>(R.id.empty_view_order).visibility = View.VISIBLE
                        mRecyclerView.visibility = View.GONE
                    } else {
                        page = page - 1
                        mAdapter.loadMoreFail()
                    }
                    dismissProgressDialog()
                    // A toast appears only when the message is non-empty.
                    msg?.let { if (!TextUtils.isEmpty(msg)) showToast(msg) }
                }
            })
    }
}
