/*
 * Lets a driver record a passenger order by hand. On start it loads today's stops for the
 * logged-in user's bus and line. The user then picks start and end stops from popup lists, sets a
 * passenger count and submits. The first stop record returned supplies the shift id, unit fare and
 * begin time used for every order. The stop names fill three lists that the popup code narrows and
 * that a successful submit restores. checkSubmit validates the form before requestSubmitData sends
 * it.
 */
package com.example.haixing_driver.ui.addorder

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.appcompat.widget.Toolbar

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.RegexUtils
import cn.com.syrabex.common.utils.StringUtil
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.base.BaseActivity

import com.example.haixing_driver.R
import com.example.haixing_driver.bean.LineInfoBean
import com.example.haixing_driver.http.HICallback

import kotlinx.android.synthetic.main.activity_add_order.*

import retrofit2.Call

class AddOrderActivity : BaseActivity() {
    /**
     * Passenger count, kept at 1 or more; the displayed sum is num times price, rounded to two
     * decimals.
     */
    private var num: Int = 1
    /**
     * Unit fare from the first stop record, assigned only in the load's success branch, which is
     * also where the count buttons that read it are enabled.
     */
    private lateinit var price: String
    /**
     * Time sent with each order; it falls back to the current date when the first record has no
     * begin time.
     */
    private var beginTime: String? = ""

    private lateinit var shiftId: String
    /**
     * start_list and end_list back the two popups, and a pick in one narrows the other;
     * all_line_list keeps every stop in server order so both can be rebuilt.
     */
    private val start_list = mutableListOf<String>()
    private val end_list = mutableListOf<String>()
    private val all_line_list = mutableListOf<String>()
    /**
     * Position in all_line_list of the stop last picked in either popup.
     */
    private var selectIndex = 0


    override fun initView(savedInstanceState: Bundle?) {
        val mToolbar: Toolbar = findViewById(R.id.addOrder_toolbar)
        initActionBar(mToolbar, R.drawable.icon_back, false)
        val mTvTitle: AppCompatTextView = findViewById(R.id.addOrder_title)
        setToolBarTitle(mTvTitle, "手动录单")
        requestLineData()
        initListner()
    }

    private fun initListner() {
        addOrder_reduce.setOnClickListener(this)
        addOrder_add.setOnClickListener(this)
        addOrder_submit.setOnClickListener(this)
        addOrder_start.setOnClickListener(this)
        addOrder_end.setOnClickListener(this)
        // Start, end and price cannot be typed into; start and end get their text only from the
        // popup lists.
        addOrder_start.isFocusable = false
        addOrder_end.isFocusable = false
        addOrder_price.isFocusable = false
    }

    /**
     * Rejects an empty start or end, identical start and end, or a phone number that is non-empty
     * but fails the mobile check; a blank phone is accepted.
     */
    private fun checkSubmit() {
        if (addOrder_start.text.isNullOrEmpty() || addOrder_end.text.isNullOrEmpty()) {
            showToast("请填写完整信息")
            return
        }
        if (addOrder_start.text.toString() == addOrder_end.text.toString()) {
            showToast("起始地和目的地不能一样")
            return
        }
        if (!addOrder_phone.text.isNullOrEmpty()) {
            if (!RegexUtils.checkMobile(addOrder_phone.text.toString().trim())) {
                showToast("请输入正确的手机号码！")
                return
            }
        }
        requestSubmitData()
    }


    private fun requestLineData() {
        showProgressDialog("加载中...")
        // Missing user data is sent as empty ids rather than stopping the request.
        val busId = mLoginManager?.user?.busId ?: ""
        val lineId = mLoginManager?.user?.lineId ?: ""
        val currentDate = DateUtils.getCurrentDate() ?: return
        mService?.queryline(busId, lineId, currentDate)?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String) {
                dismissProgressDialog()
                // The first entry is treated as representative of the shift, supplying its id,
                // fare and begin time.
                val mLineBeanList = JsonUtils.parseList(data, LineInfoBean::class.java)
                if (mLineBeanList.size == 0) {
                    showToast("该车辆无班次信息,不能录单！")
                    addOrder_add.isEnabled = false
                    addOrder_reduce.isEnabled = false
                    return
                }
                addOrder_add.isEnabled = true
                addOrder_reduce.isEnabled = true
                shiftId = mLineBeanList[0].shiftId
                price = mLineBeanList[0].pay
                beginTime = mLineBeanList[0].beginTime
                beginTime = if (beginTime.isNullOrEmpty()) DateUtils.getCurrentDate() else beginTime
                addOrder_price.setText("￥" + mLineBeanList[0].pay)
                addOrder_sum.text = "￥" + mLineBeanList[0].pay
                // Every stop name is appended to all three lists in response order, so popup
                // positions match all_line_list positions.
                for (bean in mLineBeanList) {
                    start_list.add(bean.siteName)
                    end_list.add(bean.siteName)
                    all_line_list.add(bean.siteName)
                }
            }

            override fun onError(call: Call<String>, code: Int, msg: String?) {
                dismissProgressDialog()
                addOrder_add.isEnabled = false
                addOrder_reduce.isEnabled = false
                if (msg != null && !TextUtils.isEmpty(msg))
                    showToast(msg)
            }
        })
    }

    private fun requestSubmitData() {
        showProgressDialog("提交中...")
        val busId = mLoginManager?.user?.busId ?: ""
        val lineId = mLoginManager?.user?.lineId ?: ""

        if (beginTime == null)
            return
        // The sum text has its ￥ removed and is parsed as the total, e.g. "￥37.5" becomes 37.5;
        // the passenger count is sent as its displayed text.
        mService?.addOrder(
                addOrder_name.text.toString(),
                beginTime!!,
                addOrder_start.text.toString(),
                addOrder_end.text.toString(),
                addOrder_num.text.toString(),
                addOrder_sum.text.toString().replace("￥", "").toDouble(),
                busId,
                lineId,
                shiftId,
                addOrder_phone.text.toString()
        )?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String) {
                dismissProgressDialog()
                showToast("录单成功")
                // Resets the form to one passenger at the unit fare and refills both popup lists
                // with every stop, so the next order starts unrestricted.
                addOrder_name.setText("")
                addOrder_start.setText("")
                addOrder_end.setText("")
                addOrder_phone.setText("")
                addOrder_price.setText("￥$price")
                addOrder_sum.setText("￥$price")
                addOrder_num.text = "1"
                num = 1
                end_list.clear()
                start_list.clear()
                for (item in all_line_list) {
                    end_list.add(item)
                    start_list.add(item)
                }
            }

            override fun onError(call: Call<String>, code: Int, msg: String?) {
                dismissProgressDialog()
                if (msg != null && !TextUtils.isEmpty(msg))
                    showToast(msg)
            }
        })

    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view) {
            addOrder_add -> {
                num++
                addOrder_num.text = num.toString()
                // Example: price "12.5" with num 3 shows ￥37.5.
                addOrder_sum.text = "￥" + StringUtil.round(num * price.toDouble(), 2)
            }

            addOrder_reduce -> {
                // At 1 the count stays put, but the labels are still refreshed.
                if (num != 1) num--
                addOrder_num.text = num.toString()
                addOrder_sum.text = "￥" + StringUtil.round(num * price.toDouble(), 2)
            }

            addOrder_submit -> {
                checkSubmit()
            }

            addOrder_start -> {
                showListPopulWindow(start_list, addOrder_start, 0)
            }

            addOrder_end -> {
                showListPopulWindow(end_list, addOrder_end, 1)
            }
            else -> {
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_add_order

    /**
     * Opens a modal list under the given field and writes the tapped name into it; flage 0 means
     * the start field, and any other value means the end field.
     */
    fun showListPopulWindow(list: List<String>, mEditText: EditText, flage: Int) {
        val popWindow = ListPopupWindow(this)
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list)
        popWindow.setAdapter(adapter)
        popWindow.anchorView = mEditText
        popWindow.isModal = true
        popWindow.setOnItemClickListener { adapterView, view, i, l ->
            mEditText.setText(list[i])
            // Scans all_line_list for the tapped name to find its position; if names repeat, the
            // last match wins.
            var flag = 0
            for (item in all_line_list) {
                if (list[i] == all_line_list[flag])
                    selectIndex = flag
                flag++
            }

            // Limit the other list to the stops after (start chosen) or up to (end chosen) the selection
            var index = 0
            // With stops A,B,C,D, picking B as start makes the end list B,C,D, and picking C as
            // end makes the start list A,B,C. The bound is inclusive, so the same stop stays
            // offered and checkSubmit rejects it.
            if (flage == 0) {
                end_list.clear()
                for (item in all_line_list) {
                    if (index++ >= selectIndex) {
                        end_list.add(item)
                    }
                }
            } else {
                start_list.clear()
                for (item in all_line_list) {
                    if (index++ <= selectIndex) {
                        start_list.add(item)
                    }
                }
            }

            // The popup closes only after a pick; the narrowed list takes effect the next time a
            // popup is opened.
            popWindow.dismiss()
        }
        popWindow.show()
    }

}
