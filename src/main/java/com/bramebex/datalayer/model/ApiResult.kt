/*
 * Response envelope with success flag, code and message; no payload.
 */
package com.bramebex.datalayer.model

import androidx.annotation.Keep

@Keep
data class ApiResult(
    val success:Boolean,
    val code:Int,
    val message:String)
