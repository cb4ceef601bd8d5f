/*
 * Wraps a list response: Gson fills success, message and the PtmStudent list, each left null when
 * its key is absent.
 */
package com.bramebex.datalayer.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

@Keep
data class PtmStudentListResult(
    @SerializedName("success") var success: Boolean? = null,
    @SerializedName("message") var message: String? = null,
    @SerializedName("result") var result: ArrayList<PtmStudent>? = null
)
