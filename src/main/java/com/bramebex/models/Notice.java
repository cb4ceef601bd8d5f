/*
 * Extends ActivityLog with a list of selected school ids and an is_local flag that starts false.
 */
package com.bramebex.models;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class Notice extends ActivityLog {
    public ArrayList<Integer> mSelectedSchools;
    public boolean is_local = false;
    public Notice() {
    }
}
