/*
 * Binds orderInfoBean rows for a driver list with BaseQuickAdapter. convert fills the avatar,
 * route, phone and passenger count, then picks a layout by item.type. Type 1 shows a boarding
 * button styled by whether state is "2"; any other type hides the button and shows totalPay.
 * convert registers the button as a child-click target, and onItemChildClick marks that row as
 * boarded. It does this by replacing the item in mData, so later rebinds keep the boarded style,
 * and by restyling the visible views at once.
 */
package com.example.haixing_driver.adapter

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import cn.com.syrabex.common.utils.GlideUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.haixing_driver.R
import com.example.haixing_driver.bean.orderInfoBean

class DriveAdapter(layId: Int) : BaseQuickAdapter<orderInfoBean, BaseViewHolder>(layId), BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {
    override fun convert(helper: BaseViewHolder, item: orderInfoBean) {
        val headImage=helper.getView<ImageView>(R.id.item_drive_headView)
        //加载头像
        GlideUtil.loadImageView(headImage.context,item.iconPath,headImage,R.mipmap.photo_user)
        // An origin of "A" and a destination of "B" show as "A——B".
        helper.setText(R.id.item_drive_location,item.origin+"——"+item.destination)
        helper.setText(R.id.item_drive_phone,item.phone)
        val button=helper.getView<Button>(R.id.item_drive_btn)
        val moneyView=helper.getView<TextView>(R.id.item_drive_money)
        val rightArrow =helper.getView<ImageView>(R.id.item_drive_right)
        val phoneView=helper.getView<TextView>(R.id.item_drive_phone)
        val peopleNumView=helper.getView<TextView>(R.id.item_people_num)
        // A peopleNum of 3 is shown as "(3人)".
        helper.setText(R.id.item_people_num,"("+item.peopleNum+"人)")
        // Each branch sets visibility and colors on every view it touches, because recycled rows
        // keep whatever the previous item left on them.
        if (item.type==1){//拼车
            button.visibility=View.VISIBLE
            if (item.state.equals("2")) {
                //已上车
                button.background = mContext.resources.getDrawable(R.drawable.selector_base_button)
                // The button is disabled so that a boarded passenger cannot be marked again.
                button.isEnabled = false
                button.text = "已上车"
                button.setTextColor(mContext.resources.getColor(R.color.blue_text))
                phoneView.setTextColor(mContext.resources.getColor(R.color.green_text_phone))
                moneyView.visibility=View.GONE
                rightArrow.visibility=View.GONE
                peopleNumView.visibility=View.VISIBLE
        } else {
            // The enabled state and the white text are restored here because a recycled row may
            // still carry the disabled, boarded style.
            button.background = mContext.resources.getDrawable(R.drawable.selector_base_button)
            button.isEnabled = true
            button.setTextColor(mContext.resources.getColor(R.color.white))
            phoneView.setTextColor(mContext.resources.getColor(R.color.middle_text))
            button.text = "未上车"
                moneyView.visibility=View.GONE
                rightArrow.visibility=View.GONE
                peopleNumView.visibility=View.VISIBLE
        }
        }else{
            // Rows that are not carpool have no boarding action, so they show the fare instead of
            // the button.
            button.visibility=View.GONE
            moneyView.visibility=View.VISIBLE
            rightArrow.visibility=View.GONE
            phoneView.setTextColor(mContext.resources.getColor(R.color.green_text_phone))
            // A totalPay of 25 is shown as "￥25".
            helper.setText(R.id.item_drive_money,"￥"+item.totalPay)
            peopleNumView.visibility=View.VISIBLE
            helper.setText(R.id.item_people_num,"("+item.peopleNum+"人)")

        }

        // This only marks the button as clickable. Taps then reach onItemChildClick through the
        // adapter's child-click listener.
        helper.addOnClickListener(R.id.item_drive_btn)
    }

    //子控件点击：标记为已上车
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Looks up the live views of the tapped row by adapter position so they can be restyled in
        // place.
        val button=adapter?.getViewByPosition(position,R.id.item_drive_btn) as Button
        val phoneView=adapter?.getViewByPosition(position,R.id.item_drive_phone) as TextView
        // Stores a copy with state "2" so that the next convert for this position takes the
        // boarded branch. Without it, scrolling away and back would show "未上车" again.
        mData[position] = mData[position].copy(state = "2")
        // These calls repeat the boarded styling from convert directly on the views, with no
        // rebind of the row.
        button.isEnabled=false
        button.text="已上车"

        button.setTextColor(mContext.resources.getColor(R.color.blue_text))
        phoneView.setTextColor(mContext.resources.getColor(R.color.green_text_phone))
    }

    //条目点击不做处理
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }
}
