/*
 * Holds a nullable id that Gson reads from the JSON key ptm_id.
 */
package com.bramebex.datalayer.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Ptm(
    @SerializedName("ptm_id") val ptmId:Int?
)
