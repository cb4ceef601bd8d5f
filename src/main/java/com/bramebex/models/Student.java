/*
 * A student profile used as a Java Serializable, so the whole object, including its attendance
 * status, can go into a Bundle or Intent extra. Most fields are private with plain getters and
 * setters, while a few (dob, reg_no, mobile_no, admission_no, leave_type, selection, route_code,
 * attendance_status) are public and read or written directly. Ints that are never set stay 0,
 * strings stay null.
 */
package com.bramebex.models;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding or removing
 * fields changes it and makes older serialized copies unreadable.
 */
@Keep
public class Student implements Serializable {
    private String image;
    private String avatar;
    /**
     * Public and also exposed through getDob/setDob, so both paths touch the same value.
     */
    public String dob;
    private String father_name;
    private String religion;
    private String father_qualification;
    private String father_occupation;
    private String mother_name;
    private String mother_qualification;
    private String mother_occupation;
    private String blood_group;
    public String reg_no;
    private String registration_date;
    public String mobile_no;
    private String registration_number;
    private String gender;
    private String name;
    /**
     * The ids below are primitive ints, so a missing value shows as 0 rather than null.
     */
    private int class_section_id;
    private int session_id;
    private String class_name;
    private String roll_no;
    private int route_id;
    private int id;
    private int student_id;
    /**
     * AttendanceStatus is an enum (other models call ordinal on it), and enums serialize by name,
     * so this field survives serialization.
     */
    public AttendanceStatus attendance_status;
    public String admission_no;
    public int leave_type;
    /**
     * Starts at 1 for each new student, unlike the other ints.
     */
    public int selection = 1;
    public String route_code;
    /**
     * Defaults to 0 until set; the getter and setter keep the same spelling as the field.
     */
    private int student_sessin_map_id = 0;
    public String getImage() {
        return image;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDob() {
        return dob;
    }

    public String getFather_name() {
        return father_name;
    }

    public String getReligion() {
        return religion;
    }

    public String getFather_qualification() {
        return father_qualification;
    }

    public String getFather_occupation() {
        return father_occupation;
    }

    public String getMother_name() {
        return mother_name;
    }

    public String getMother_qualification() {
        return mother_qualification;
    }

    public String getMother_occupation() {
        return mother_occupation;
    }

    public String getBlood_group() {
        return blood_group;
    }

    public String getRegistration_date() {
        return registration_date;
    }

    public String getRegistration_number() {
        return registration_number;
    }

    public String getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public int getClass_section_id() {
        return class_section_id;
    }

    public int getSession_id() {
        return session_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getRoll_no() {
        return roll_no;
    }

    public int getRoute_id() {
        return route_id;
    }

    public int getId() {
        return id;
    }

    public int getStudent_id() {
        return student_id;
    }

    /**
     * Returns the same object as the public attendance_status field.
     */
    public AttendanceStatus getAttendance_status() {
        return attendance_status;
    }

    public int getStudent_sessin_map_id() {
        return student_sessin_map_id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setFather_name(String father_name) {
        this.father_name = father_name;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public void setFather_qualification(String father_qualification) {
        this.father_qualification = father_qualification;
    }

    public void setFather_occupation(String father_occupation) {
        this.father_occupation = father_occupation;
    }

    public void setMother_name(String mother_name) {
        this.mother_name = mother_name;
    }

    public void setMother_qualification(String mother_qualification) {
        this.mother_qualification = mother_qualification;
    }

    public void setMother_occupation(String mother_occupation) {
        this.mother_occupation = mother_occupation;
    }

    public void setBlood_group(String blood_group) {
        this.blood_group = blood_group;
    }

    public void setRegistration_date(String registration_date) {
        this.registration_date = registration_date;
    }

    public void setRegistration_number(String registration_number) {
        this.registration_number = registration_number;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setClass_section_id(int class_section_id) {
        this.class_section_id = class_section_id;
    }

    public void setSession_id(int session_id) {
        this.session_id = session_id;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setRoll_no(String roll_no) {
        this.roll_no = roll_no;
    }

    public void setRoute_id(int route_id) {
        this.route_id = route_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStudent_id(int student_id) {
        this.student_id = student_id;
    }

    /**
     * Writes the same public field that callers may also assign directly.
     */
    public void setAttendance_status(AttendanceStatus attendance_status) {
        this.attendance_status = attendance_status;
    }

    public void setStudent_sessin_map_id(int student_sessin_map_id) {
        this.student_sessin_map_id = student_sessin_map_id;
    }
}
