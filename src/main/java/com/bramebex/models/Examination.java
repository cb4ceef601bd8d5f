/*
 * Holds an examination's name, an admit card URL and label, and a list of exams, each a map from
 * string keys to string values. It implements Serializable, and the nested ArrayList and HashMap
 * are serializable too.
 */
package com.bramebex.models;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

@Keep
public class Examination implements Serializable {


    private String name;
    private String admitCardUrl;
    private String admitCardLabel;

    /**
     * Starts as an empty list, so getExamsList returns null only after setExamsList(null). The
     * getter returns the live list, not a copy.
     */
    private ArrayList<HashMap<String,String>> examsList = new ArrayList<>();

    public Examination() {
    }

    public String getAdmitCardLabel() {
        return admitCardLabel;
    }

    public String getAdmitCardUrl() {
        return admitCardUrl;
    }

    public ArrayList<HashMap<String, String>> getExamsList() {
        return examsList;
    }

    public String getName() {
        return name;
    }

    public void setAdmitCardLabel(String admitCardLabel) {
        this.admitCardLabel = admitCardLabel;
    }

    public void setAdmitCardUrl(String admitCardUrl) {
        this.admitCardUrl = admitCardUrl;
    }

    public void setExamsList(ArrayList<HashMap<String, String>> examsList) {
        this.examsList = examsList;
    }


    public void setName(String name) {
        this.name = name;
    }
}
