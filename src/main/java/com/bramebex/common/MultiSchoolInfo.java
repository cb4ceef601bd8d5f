/*
 * Lazily created singleton holding the user's schools, parsed once from the JSON list that
 * UserInfo provides. The first UserInfo passed to getInstance is kept until clearInstance is
 * called. The current school is picked with UserInfo's selected index.
 */
package com.bramebex.common;

import com.bramebex.models.School;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiSchoolInfo {

    private static MultiSchoolInfo instance;
    private final UserInfo userInfo;
    private final ArrayList schools = new ArrayList();

    private MultiSchoolInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        // Malformed JSON is logged and parsing stops, keeping any schools already added.
        parseSchools(userInfo.getSchoolList());
    }

    public static void clearInstance() {
        instance = null;
    }

    public static MultiSchoolInfo getInstance(UserInfo userInfo) {
        if (instance == null) {
            instance = new MultiSchoolInfo(userInfo);
        }
        return instance;
    }

    private void parseSchools(String jsonString) {
        try {
            AppLog.log(jsonString);
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                School school = new School();
                school.id = jsonObject.getInt("id");
                // School codes are stored lower-cased, for example "ABC" becomes "abc".
                school.school_code = jsonObject.getString("school_code").toLowerCase();
                school.school_name = jsonObject.getString("school_name");
                schools.add(school);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public School getCurrentSchool() {
        // With no schools a blank School is returned. Otherwise the stored index is used without a
        // range check, so an index past the end throws IndexOutOfBoundsException.
        if (schools.isEmpty()) {
            return new School();
        } else {
            return (School) schools.get(userInfo.getSelectedIndex());
        }
    }

    public ArrayList getSchools() {
        return schools;
    }
}
