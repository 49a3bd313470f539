/*
 * Holds one order's route, bus, passengers, contact, publish time, shift, state and payment; only
 * type can change after construction.
 */
package com.example.haixing_driver.bean

data class orderInfoBean (
 val busType:String,
 val destination:String,
 val iconPath:String = "",
 val orderBus:String,
 val orderId:String,
 val origin:String,
 val peopleNum:Int,
 val phone:String,
 val publishTime:Long,
 val publisher:String,
 val shiftId:String,
 val shift_name:String,
 val shiftName:String = "",
 val state:String,
 val totalPay:Double,
 var type:Int
)
