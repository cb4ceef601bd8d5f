/*
 * Response envelope holding an optional PtmTab list plus integer post and delete flags.
 */
package com.bramebex.datalayer.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PtmDataResult(
    val success:Boolean,
    val code:Int,
    val is_post:Int,
    @SerializedName("is_delete") val isDelete:Int?,
    val message:String, val result:List<PtmTab>?
    )
