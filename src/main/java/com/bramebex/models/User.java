/*
 * A user or student entry with identity, attendance, class and role data, passable through a
 * Parcel and shown by toString as the name, followed by the role in brackets when a role name is
 * set. writeToParcel and the Parcel constructor share one field order; gender and leave_type are
 * not written and come back as null and 0.
 */
package com.bramebex.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class User implements Parcelable {
    public int id;
    public String name;
    public String avatar;
    /**
     * Starts at 1 and is kept across the Parcel.
     */
    public int selection = 1;
    public AttendanceStatus attendance_status;
    public int student_sessin_map_id = 0;
    public String father_name;
    public String gender;
    public String reg_no;
    public String mobile_no;
    public int class_section_id;
    public int session_id;
    public String class_name;
    public String roll_no;
    public int role_id;
    /**
     * Defaults to "" so toString shows just the name until a role is set.
     */
    public String role_name = "";
    public int leave_type;

    public User() {
    }

    @Override
    public String toString() {
        // For name "Asha" and role_name "Teacher" this gives "Asha (Teacher)"; an empty or null
        // role gives just the name, which may itself be null.
        return TextUtils.isEmpty(role_name) ? name : name + " (" + role_name + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor must read these in exactly this order; gender and leave_type are not
     * included.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.selection);
        dest.writeString(this.avatar);
        // Null attendance is encoded as -1, any other value as its enum ordinal.
        dest.writeInt(attendance_status == null ? -1 : attendance_status.ordinal());
        dest.writeInt(student_sessin_map_id);
        dest.writeString(father_name);
        dest.writeString(name);
        dest.writeInt(class_section_id);
        dest.writeInt(session_id);
        dest.writeString(class_name);
        dest.writeString(roll_no);
        dest.writeInt(role_id);
        dest.writeString(mobile_no);
        dest.writeString(role_name);
        dest.writeString(reg_no);

    }

    /**
     * Sets only id and name; every other field keeps its default.
     */
    public User(int user_id, String name) {
        this.id = user_id;
        this.name = name;
    }

    /**
     * Mirrors writeToParcel field by field; a null role_name written there reads back as null
     * rather than "".
     */
    protected User(Parcel in) {
        this.id = in.readInt();
        this.selection = in.readInt();
        this.avatar = in.readString();
        int attendanceInt = in.readInt();
        this.attendance_status = attendanceInt == -1 ? null : AttendanceStatus.values()[attendanceInt];
        this.student_sessin_map_id = in.readInt();
        this.father_name = in.readString();
        this.name = in.readString();
        this.class_section_id = in.readInt();
        this.session_id = in.readInt();
        this.class_name = in.readString();
        this.roll_no = in.readString();
        this.role_id = in.readInt();
        this.mobile_no = in.readString();
        this.role_name = in.readString();
        this.reg_no = in.readString();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
