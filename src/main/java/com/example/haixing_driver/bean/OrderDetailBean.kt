package com.example.haixing_driver.bean

// 最外层类
data class OrderDetailBean(
    val orderList: List<orderInfoBean>,
    val peopleNumCount: String,
    val totalShiftCount: String
)
