/*
 * Lazily created singleton of the user's students, parsed once from UserInfo's student JSON. The
 * selected student is indexed through UserInfo's selected index, which setSelectedIndex writes
 * back to UserInfo. That is the same getter MultiSchoolInfo uses for the current school.
 * clearInstance forces a re-parse on the next getInstance.
 */
package com.bramebex.common;

import com.bramebex.models.Student;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentInfo {

    private static StudentInfo instance;
    private UserInfo userInfo;
    private ArrayList students = new ArrayList();

    private StudentInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        parseStudents(userInfo.getStudentList());
    }

    public static void clearInstance() {
        instance = null;
    }

    public static StudentInfo getInstance(UserInfo userInfo) {
        if (instance == null) {
            instance = new StudentInfo(userInfo);
        }
        return instance;
    }

    private void parseStudents(String jsonString) {
        try {
            AppLog.log(jsonString);
            // An empty string returns early with no students rather than failing to parse as JSON.
            if (jsonString.length() < 1) {
                return;
            }
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Student student = new Student();
                // class_section_id, session_id, name, id, student_id and class are required. A
                // missing one ends parsing at that entry and keeps the students before it.
                student.setClass_section_id(jsonObject.getInt("class_section_id"));
                student.setSession_id(jsonObject.getInt("session_id"));
                student.setName(jsonObject.getString("name"));
                student.setId(jsonObject.getInt("id"));
                student.setStudent_id(jsonObject.getInt("student_id"));
                student.setClass_name(jsonObject.getString("class"));
                student.setAvatar(jsonObject.optString("image", ""));
                student.setRoute_id(jsonObject.optInt("route_id"));
                // Gender defaults to "Male" when absent.
                student.setGender(jsonObject.optString("gender", "Male"));
                student.route_code = jsonObject.optString("route_code", "");
                student.dob = jsonObject.optString("dob", "");
                students.add(student);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no students a blank Student is returned. Otherwise UserInfo's index is used without a
     * range check.
     */
    public Student getSelectedStudent() {
        if (students.size() == 0) {
            return new Student();
        } else {
            return ((Student) students.get(userInfo.getSelectedIndex()));
        }
    }

    public Student getStudent(int position) {
        if (students.size() == 0) {
            return new Student();
        } else {
            // position goes straight to the list, so it must be between 0 and getStudentCount() -
            // 1.
            return ((Student) students.get(position));
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        // The index is kept only in UserInfo, so the next getSelectedStudent call reads it back
        // from there.
        userInfo.setSelectedIndex(selectedIndex);
    }

    public int getStudentCount() {
        return students.size();
    }
}
