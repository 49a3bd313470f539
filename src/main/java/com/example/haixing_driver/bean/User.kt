/*
 * Room entity for one user's login, bus, line and shift data; only lineId, runState and isLogin
 * can change.
 */
package com.example.haixing_driver.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(indices = [Index(value = ["lineId","shiftId"],name = "bus")])
data class User(
	val ownerPhone : String,
	val ownerPassword : String,
	var lineId : String = "",
	val lineName : String = "",
	val owner : String,

	val busPlate : String,
	val busTypeName : String,
	val busId : String = "",
	@ColumnInfo(index = true)
	val shiftId : String,

	var runState : String,
	val runStateName : String,
	var isLogin : Boolean
) {
	/**
	 * A zero id means unset, so Room generates the key on insert.
	 */
	@PrimaryKey(autoGenerate = true)
	var id : Long = 0
}
