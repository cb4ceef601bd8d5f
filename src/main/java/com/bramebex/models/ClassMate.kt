/*
 * Gson model of one classmate; each field maps a snake_case JSON key and may be null.
 */
package com.bramebex.models

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ClassMate(
    @SerializedName("student_name")
    val studentName: String?,
    @SerializedName("stu_dob")
    val stuDob: String?,
    @SerializedName("profile_pic")
    val profilePic: String?
)
