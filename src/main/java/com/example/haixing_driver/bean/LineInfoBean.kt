/*
 * Immutable record of one site on a line, with its ids, siteOrder, sitelat/sitelon coordinates and
 * upordown string. Fields typed Any must be cast before use.
 */
package com.example.haixing_driver.bean

data class LineInfoBean(
    val begEarlyTime: Any,
    val endLatestTime: Any,
    val lastSiteName: Any,
    val line: Any,
    val lineId: String,
    val relId: String,
    val site: Any,
    val siteId: String,
    val siteName: String,
    val siteOrder: Int,
    val sitelat: Double,
    val sitelon: Double,
    val upordown: String,
    val shiftId:String,
    val pay:String,
    val beginTime:String
)
