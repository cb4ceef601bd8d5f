/*
 * One timetable row (class, day, paper, subject, teacher and time slot) stored as strings,
 * including its ids, with getters and setters, so it can travel as a Serializable.
 */
package com.bramebex.models;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape and any field change
 * breaks reading older serialized copies.
 */
@Keep
public class TimeTable implements Serializable{

    /**
     * The field starts with a capital letter while its accessors are getClass_name and
     * setClass_name.
     */
    private String Class_name;
    private String day;
    /**
     * Ids are held as strings, so comparing them needs equals rather than ==.
     */
    private String id;
    private String paper_id;
    private String paper_name;
    private String subject_id;
    private String subject_name;
    private String teacher_name;
    private String time_slot_name;
    private String time_slot;

    public String getClass_name() {
        return Class_name;
    }

    public String getDay() {
        return day;
    }

    public String getId() {
        return id;
    }

    public String getPaper_id() {
        return paper_id;
    }

    public String getPaper_name() {
        return paper_name;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    /**
     * The accessor name (getTimeSlotName) does not follow the field name time_slot_name, unlike
     * the other accessors here.
     */
    public String getTimeSlotName() {
        return time_slot_name;
    }

    public String getTime_slot() {
        return time_slot;
    }

    public void setClass_name(String class_name) {
        // Assigns without this. because the field name differs in case from the parameter.
        Class_name = class_name;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPaper_id(String paper_id) {
        this.paper_id = paper_id;
    }

    public void setPaper_name(String paper_name) {
        this.paper_name = paper_name;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public void setTimeSlotName(String time_slot_name) {
        this.time_slot_name = time_slot_name;
    }

    /**
     * Sets time_slot, which is separate from the slot name stored in time_slot_name.
     */
    public void setTime_slot(String time_slot) {
        this.time_slot = time_slot;
    }
}
