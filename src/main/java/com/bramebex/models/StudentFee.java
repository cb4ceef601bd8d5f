/*
 * Wraps a fee summary map and a per-head JSON array for one student, with plain getters and
 * setters.
 */
package com.bramebex.models;

import androidx.annotation.Keep;

import java.util.HashMap;

import org.json.JSONArray;

@Keep
public class StudentFee {

    private HashMap<String, String> feeData;
    private JSONArray headWiseData;

    /**
     * Stores the given map and array as passed, so later changes through the caller's references
     * show up here too.
     */
    public StudentFee(HashMap<String, String> feeData, JSONArray headWiseData) {
        this.feeData = feeData;
        this.headWiseData = headWiseData;
    }

    public HashMap<String, String> getFeeData() {
        return feeData;
    }

    public JSONArray getHeadWiseData() {
        return headWiseData;
    }

    public void setFeeData(HashMap<String, String> feeData) {
        this.feeData = feeData;
    }

    public void setHeadWiseData(JSONArray headWiseData) {
        this.headWiseData = headWiseData;
    }
}
