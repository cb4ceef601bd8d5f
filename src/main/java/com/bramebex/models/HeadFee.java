/*
 * Gson fills name, id and amt from JSON keys of the same names; isSelected has no key and starts
 * false.
 */
package com.bramebex.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class HeadFee {
    @SerializedName("name")
    public String name;

    @SerializedName("id")
    public String id;

    @SerializedName("amt")
    public int amt;

    public boolean isSelected = false;
}
