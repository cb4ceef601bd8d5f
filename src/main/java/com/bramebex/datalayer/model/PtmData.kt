/*
 * Meeting entry that Gson fills from JSON and that @Parcelize makes Parcelable for passing between
 * Android components. Only ptmId is non-null; the other fields may be absent.
 */
package com.bramebex.datalayer.model

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * signRecord maps to JSON key ptm_record and is empty when built in Kotlin without it.
 */
@Keep
@Parcelize
data class PtmData (

    @SerializedName("ptm_id") val ptmId:Int,
    @SerializedName("description") val description:String?,
    @SerializedName("scheduleDate") val scheduleDate:String?,
    @SerializedName("title") val title:String?,
    @SerializedName("attd_count") val attdCount:Int?,
    @SerializedName("std_count") val stdCount:Int?,
    @SerializedName("ptm_record") val signRecord: SignRecord? = null
) : Parcelable
