/*
 * Row model for a multi-type list adapter: getItemType tells the adapter whether a row is a
 * header, which uses billHeaderTime and income, or a data row, which uses orderReCordInfo.
 */
package com.example.haixing_driver.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class BillInfo implements MultiItemEntity {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_DATA = 2;
    public String billHeaderTime;
    public String income;
    private int itemType;


    OrderReCordInfo orderReCordInfo;

    public OrderReCordInfo getOrderReCordInfo() {
        return orderReCordInfo;
    }

    public void setOrderReCordInfo(OrderReCordInfo orderReCordInfo) {
        this.orderReCordInfo = orderReCordInfo;
    }


    /**
     * Leaves itemType at 0, which matches neither TYPE_HEADER nor TYPE_DATA until setItemType is
     * called.
     */
    public BillInfo() {
    }

    public BillInfo(int type) {
        this.itemType = type;
    }

    public BillInfo(int type, String header, String income) {
        this(type);
        billHeaderTime = header;
        this.income = income;
    }

    /**
     * Data-row constructor; the header fields stay null.
     */
    public BillInfo(int itemType,OrderReCordInfo orderReCordInfo) {
        this.itemType = itemType;
        this.orderReCordInfo = orderReCordInfo;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
