/*
 * Gson maps the JSON key named in each @SerializedName onto these public String fields; field
 * names differ from the keys, so stu_f_name, for instance, lands in sName.
 */
package com.bramebex.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class EAUser {

    @SerializedName("class_name")
    public String classSection;
    @SerializedName("f_name")
    public String fName;
    @SerializedName("stu_f_name")
    public String sName;
    @SerializedName("url")
    public String url;
    @SerializedName("qns_paper")
    public String qns_paper;
    @SerializedName("is_check")
    public String is_check;
}
