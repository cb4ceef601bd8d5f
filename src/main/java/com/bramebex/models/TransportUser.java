/*
 * A transport passenger or staff member with identity, role, contact data and attendance status,
 * passable through a Parcel. The ids, names, role, phone, image and an encoded attendance status
 * are written and read in one order; isLeaveMark, otherInfo and admission_no are not written and
 * come back as 0, an empty list and null.
 */
package com.bramebex.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class TransportUser implements Parcelable {

    public int user_id;
    public int role_id;
    public String first_name;
    public String last_name;
    public String user_role;
    public String mobile_no;
    public String image;

    /**
     * Not included in the Parcel, so it resets to 0 on the receiving side.
     */
    public int isLeaveMark;
    /**
     * Also left out of the Parcel; after unparceling it is the field's fresh empty list.
     */
    public ArrayList<KeyValue> otherInfo = new ArrayList<>();
    public String admission_no;
    public AttendanceStatus attendance_status;

    public TransportUser() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.user_id);
        dest.writeInt(this.role_id);
        dest.writeString(this.first_name);
        dest.writeString(this.last_name);
        dest.writeString(this.user_role);
        dest.writeString(this.mobile_no);
        dest.writeString(this.image);
        // The enum travels as its ordinal with -1 for null, so reordering AttendanceStatus
        // constants would change which status is read back.
        dest.writeInt(attendance_status == null ? -1 : attendance_status.ordinal());
    }

    protected TransportUser(Parcel in) {
        this.user_id = in.readInt();
        this.role_id = in.readInt();
        this.first_name = in.readString();
        this.last_name = in.readString();
        this.user_role = in.readString();
        this.mobile_no = in.readString();
        this.image = in.readString();
        int attendanceInt = in.readInt();
        // For example an ordinal of 0 maps to the first declared constant; -1 restores null.
        this.attendance_status = attendanceInt == -1 ? null : AttendanceStatus.values()[attendanceInt];
    }

    public static final Creator<TransportUser> CREATOR = new Creator<TransportUser>() {
        @Override
        public TransportUser createFromParcel(Parcel source) {
            return new TransportUser(source);
        }

        @Override
        public TransportUser[] newArray(int size) {
            return new TransportUser[size];
        }
    };
}
