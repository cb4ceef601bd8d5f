/*
 * Gson model of the classmates response; result stays null when the JSON carries no result list.
 */
package com.bramebex.models

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class ClassMateResult(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String,
    @SerializedName("code")
    val code: Int,
    @SerializedName("result")
    val result: ArrayList<ClassMate>?=null
)
