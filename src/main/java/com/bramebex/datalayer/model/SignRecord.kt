/*
 * Maps one record from snake_case JSON keys through Gson and passes it between Android components
 * as a Parcelable.
 */
package com.bramebex.datalayer.model

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Keep stops code shrinking from renaming the fields Gson fills by reflection, and the null
 * defaults leave absent keys null.
 */
@Keep
@Parcelize
data class SignRecord(
    @SerializedName("ptm_id") var ptmId: String? = null,
    @SerializedName("ptm_status") var ptmStatus: Int? = null,
    @SerializedName("remarks") var remarks: String? = null,
    @SerializedName("sig_url") var sigUrl: String? = null,
    @SerializedName("created_date") var createdDate: String? = null,
    @SerializedName("status_label") var statusLabel: String? = null
) : Parcelable
