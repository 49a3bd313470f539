/*
 * Pairs a list of Shift records with a text total count.
 */
package com.example.haixing_driver.bean

data class Row(

	val shift : List<Shift>,
	val totalCount : String
)
