/*
 * Holds rows plus an integer total that is stored separately from rows.size.
 */
package com.example.haixing_driver.bean

data class OrderRecordList(
    val rows: List<Row>,
    val total: Int
)
