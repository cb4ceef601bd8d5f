/*
 * Gson fills each field from the JSON key in its @SerializedName, here the same as the field name.
 * Dates, times, duration and max_mark stay text, while paper_id, qns_paper_id and is_attempt go
 * through Gson's int conversion.
 */
package com.bramebex.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class OnlineExam {
    @SerializedName("name")
    public String name;


    @SerializedName("label")
    public String label;

    @SerializedName("duration")
    public String duration;

    @SerializedName("end_time")
    public String end_time;

    @SerializedName("start_time")
    public String start_time;

    @SerializedName("url")
    public String url;

    @SerializedName("max_mark")
    public String max_mark;

    @SerializedName("paper")
    public String paper;

    @SerializedName("start_date")
    public String start_date;

    @SerializedName("exam_date")
    public String exam_date;

    @SerializedName("paper_id")
    public int paper_id;

    @SerializedName("qns_paper_id")
    public int qns_paper_id;

    @SerializedName("is_attempt")
    public int is_attempt;
}
