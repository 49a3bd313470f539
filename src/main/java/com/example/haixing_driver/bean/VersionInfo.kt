/*
 * Holds one app version's number, name, description, download URL and must-upgrade flag, and
 * flattens it into an Android Parcel; the Parcel constructor reads fields in the same order
 * writeToParcel writes them, so both must change together.
 */
package com.example.haixing_driver.bean

import android.os.Parcel
import android.os.Parcelable

data class VersionInfo(var versionCode: Int, var versionName: String, var versionDesc: String, var versionUrl: String, var isMustUpgrade: Char) : Parcelable {
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readByte().toChar(),

    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(versionCode)
        writeString(versionName)
        writeString(versionDesc)
        writeString(versionUrl)
        // Written as one byte, so only flag characters with codes 0 to 127 come back unchanged.
        writeByte(isMustUpgrade.code.toByte())
        Unit
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VersionInfo> = object : Parcelable.Creator<VersionInfo> {
            override fun createFromParcel(source: Parcel): VersionInfo = VersionInfo(source)
            override fun newArray(size: Int): Array<VersionInfo?> = arrayOfNulls(size)
        }
    }
}
