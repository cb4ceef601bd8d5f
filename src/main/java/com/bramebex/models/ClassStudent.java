/*
 * Holds one student's record for attendance and exam screens: identity and section/session ids,
 * marks and grade, remarks, attendance totals and a selection flag. Instances start from the
 * no-arg constructor and are filled through setters or public fields. As a Parcelable it can pass
 * between Android components. writeToParcel and the Parcel constructor handle every field in the
 * same order, and CREATOR rebuilds objects through that constructor, so a new field must be added
 * at the same position in both.
 */
package com.bramebex.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/*
An object of a student
*/

@Keep
public class ClassStudent implements Parcelable {

    //for attendance
    public String attendanceRemark = "";

    public String gender;
    //for exam evaluation
    public String obtain_grade = "";

    public String marksheet_remarks;

    public String promoted_remarks;

    public String total_attendance;

    public String total_working_days;


    private int id;
    /**
     * Starts at -1, as mark does. An object from the no-arg constructor reports -1 from
     * getObtained_mark_info and getMark until a setter or the Parcel constructor replaces it.
     */
    private float obtained_mark_info = -1;
    private int max_mark;
    private int min_mark;
    /**
     * An int flag, 0 by default, read through getEditable; nothing in this class gives its values
     * a meaning.
     */
    private int editable = 0;
    private int class_section_id;
    private int student_session_id;
    /**
     * Has a setter but no getter in this class, so its value leaves the object only through
     * writeToParcel.
     */
    private int exam_mark_id = 0;
    private float mark = -1;
    private boolean isSelected = false;
    public int isUpdateRemarks;
    public int isUpdateSkills;
    public String reg_no;
    private String name;
    private String avatar;
    private String roll_no;
    /**
     * Has no accessor here; only the Parcel constructor fills it and only writeToParcel sends it.
     */
    private String paper_name;
    private String fatherName;

    public ClassStudent() {
    }

    public String getAvatar() {
        return avatar;
    }

    public int getClass_section_id() {
        return class_section_id;
    }

    public int getEditable() {
        return editable;
    }

    public String getFatherName() {
        return fatherName;
    }

    public int getId() {
        return id;
    }

    public float getMark() {
        return mark;
    }

    public int getMax_mark() {
        return max_mark;
    }

    public int getMin_mark() {
        return min_mark;
    }

    public String getName() {
        return name;
    }

    public float getObtained_mark_info() {
        return obtained_mark_info;
    }

    public String getRoll_no() {
        return roll_no;
    }

    public int getStudent_session_id() {
        return student_session_id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setClass_section_id(int class_section_id) {
        this.class_section_id = class_section_id;
    }

    public void setEditable(int editable) {
        this.editable = editable;
    }

    public void setExam_mark_id(int exam_mark_id) {
        this.exam_mark_id = exam_mark_id;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMark(float mark) {
        this.mark = mark;
    }

    public void setMax_mark(int max_mark) {
        this.max_mark = max_mark;
    }

    public void setMin_mark(int min_mark) {
        this.min_mark = min_mark;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObtained_mark_info(float obtained_mark_info) {
        this.obtained_mark_info = obtained_mark_info;
    }

    public void setRoll_no(String roll_no) {
        this.roll_no = roll_no;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setStudent_session_id(int student_session_id) {
        this.student_session_id = student_session_id;
    }

    /**
     * Returning 0 declares that the parcelled contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the Parcel layout: six strings, seven ints, two floats, a byte, two
        // ints, then seven strings. The constructor below reads the same types in the same
        // sequence.
        dest.writeString(this.attendanceRemark);
        dest.writeString(this.obtain_grade);
        dest.writeString(this.marksheet_remarks);
        dest.writeString(this.promoted_remarks);
        dest.writeString(this.total_attendance);
        dest.writeString(this.total_working_days);
        dest.writeInt(this.id);
        dest.writeInt(this.max_mark);
        dest.writeInt(this.min_mark);
        dest.writeInt(this.editable);
        dest.writeInt(this.class_section_id);
        dest.writeInt(this.student_session_id);
        dest.writeInt(this.exam_mark_id);
        dest.writeFloat(this.mark);
        dest.writeFloat(this.obtained_mark_info);
        // The boolean goes as one byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.isUpdateRemarks);
        dest.writeInt(this.isUpdateSkills);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeString(this.roll_no);
        dest.writeString(this.paper_name);
        dest.writeString(this.reg_no);
        dest.writeString(this.gender);
        dest.writeString(this.fatherName);
    }

    /**
     * Reads must mirror writeToParcel exactly. Swapping two readInt calls would silently put
     * max_mark into id and id into max_mark, and a type mismatch shifts every later field.
     * Defaults set in the field declarations run first but are overwritten, so a null that was
     * written comes back null.
     */
    protected ClassStudent(Parcel in) {
        this.attendanceRemark = in.readString();
        this.obtain_grade = in.readString();
        this.marksheet_remarks = in.readString();
        this.promoted_remarks = in.readString();
        this.total_attendance = in.readString();
        this.total_working_days = in.readString();
        this.id = in.readInt();
        this.max_mark = in.readInt();
        this.min_mark = in.readInt();
        this.editable = in.readInt();
        this.class_section_id = in.readInt();
        this.student_session_id = in.readInt();
        this.exam_mark_id = in.readInt();
        this.mark = in.readFloat();
        this.obtained_mark_info = in.readFloat();
        this.isSelected = in.readByte() != 0;
        this.isUpdateRemarks = in.readInt();
        this.isUpdateSkills = in.readInt();
        this.name = in.readString();
        this.avatar = in.readString();
        this.roll_no = in.readString();
        this.paper_name = in.readString();
        this.reg_no = in.readString();
        this.gender = in.readString();
        this.fatherName = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR when it unparcels the class.
     * createFromParcel goes through the protected constructor, and newArray supplies the typed
     * array used when a Parcel holds arrays of this class.
     */
    public static final Creator<ClassStudent> CREATOR = new Creator<ClassStudent>() {
        @Override
        public ClassStudent createFromParcel(Parcel source) {
            return new ClassStudent(source);
        }

        @Override
        public ClassStudent[] newArray(int size) {
            return new ClassStudent[size];
        }
    };
}
