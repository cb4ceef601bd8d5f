/*
 * Holds one month's attendance summary, with percentage figures and a list of per-entry string
 * maps, and supports Java serialization only. No serialVersionUID is declared, so the JVM computes
 * one from the class shape, and field changes break reading older serialized copies.
 */
package com.bramebex.models;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;

@Keep
public class Attendance implements Serializable {

    public String month, session_name;
    public int year;

    /**
     * lh_percentage has no getter or setter and is reached only through the public field.
     */
    public double p_percentage, a_percentage, l_percentage,lh_percentage;

    private LinkedList<HashMap<String, String>> attandence = new LinkedList<>();

    public double getA_percentage() {
        return a_percentage;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this object; after
     * setAttandence(null) it returns null.
     */
    public LinkedList<HashMap<String, String>> getAttendance() {
        return attandence;
    }

    public double getL_percentage() {
        return l_percentage;
    }

    public String getMonth() {
        return month;
    }

    public double getP_percentage() {
        return p_percentage;
    }

    public String getSession_name() {
        return session_name;
    }

    public int getYear() {
        return year;
    }

    public void setA_percentage(double a_percentage) {
        this.a_percentage = a_percentage;
    }

    public void setAttandence(LinkedList<HashMap<String, String>> attandence) {
        this.attandence = attandence;
    }

    public void setL_percentage(double l_percentage) {
        this.l_percentage = l_percentage;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setP_percentage(double p_percentage) {
        this.p_percentage = p_percentage;
    }

    public void setSession_name(String session_name) {
        this.session_name = session_name;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
