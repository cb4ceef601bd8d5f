/*
 * Response envelope with success flag, code, message and optional Ptm.
 */
package com.bramebex.datalayer.model

import androidx.annotation.Keep

@Keep
data class AddPtmResult(
    val success:Boolean,
    val code:Int,
    val message:String,
    val result:Ptm?

)
