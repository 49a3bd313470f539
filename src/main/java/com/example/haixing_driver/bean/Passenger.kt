/*
 * Mutable holder of one passenger's name, phone, type, money and strings.
 */
package com.example.haixing_driver.bean

data class Passenger(
    var name:String,
    var phone:String,
    var loction:String ,
    var type:Int,
    var pic : String,
    var money : Double
)
