/*
 * Record of route and income; passengers is var and mutable, so it can change after construction.
 */
package com.example.haixing_driver.bean

data class OrderReCordInfo(
    val start: String,
    val end: String,
    val time: String,
    val income: Int,
    var passengers: MutableList<Passenger>
)
