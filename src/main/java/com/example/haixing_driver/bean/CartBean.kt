/*
 * Immutable record holding dictId/dictName and typeId/typeName pairs plus a string value; equality
 * compares all five fields.
 */
package com.example.haixing_driver.bean

data class CartBean(
    val dictId: String,
    val dictName: String,
    val typeId: String,
    val typeName: String,
    val value: String
)
