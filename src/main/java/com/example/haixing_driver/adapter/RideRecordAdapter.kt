/*
 * Binds Shift items to record rows: the shift name, the count with a "+" before it, and
 * publishTime formatted by DateUtils.millis2String.
 */
package com.example.haixing_driver.adapter

import cn.com.syrabex.common.utils.time.DateUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.haixing_driver.R
import com.example.haixing_driver.bean.Shift

class RideRecordAdapter(lay: Int) : BaseQuickAdapter<Shift, BaseViewHolder>(lay) {


    override fun convert(helper: BaseViewHolder?, item: Shift?) {
        helper?.setText(R.id.item_record_state,item?.shiftName.toString())
        // A totalShiftCount of 5 shows as "+5".
        helper?.setText(R.id.item_record_amount,"+"+item?.totalShiftCount)
        // The time is set only when publishTime is non-null, so otherwise the row keeps its
        // previous text.
        item?.publishTime?.let { helper?.setText(R.id.item_record_time, DateUtils.millis2String(it)) }

    }

}
