/*
 * Holds one student as Gson reads it from the JSON keys named here, and is Parcelable so it can be
 * passed in an Intent or Bundle.
 */
package com.bramebex.datalayer.model

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every field is nullable and defaults to null, so a missing key stays null; signRecord is read
 * from the ptm_record key.
 */
@Keep
@Parcelize
data class PtmStudent(
    @SerializedName("student_id") var studentId: String? = null,
    @SerializedName("ssid") var ssid: String? = null,
    @SerializedName("roll_no") var rollNo: String? = null,
    @SerializedName("student_name") var studentName: String? = null,
    @SerializedName("f_name") var fName: String? = null,
    @SerializedName("student_img") var studentImg: String? = null,
    @SerializedName("adm_no") var admNo: String? = null,
    @SerializedName("reg_no") var regNo: String? = null,
    @SerializedName("gender") var gender: String? = null,
    @SerializedName("is_attend") var isAttend: Int? = null,
    @SerializedName("ptm_record") var signRecord: SignRecord? = null
):Parcelable
