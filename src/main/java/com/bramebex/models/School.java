/*
 * Holds one school record (numeric id, code and name) and lets Android pass it between components
 * as a Parcelable, writing and reading the three fields in one fixed order.
 */
package com.bramebex.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class School implements Parcelable {

    public int id;
    public String school_code;
    public String school_name;

    public School() {

    }

    @Override
    public String toString() {
        // The name alone is the display text, so an adapter that shows these objects through
        // toString lists schools by name; a null name gives null here.
        return school_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(school_code);
        dest.writeString(school_name);
    }

    /**
     * Reads must follow writeToParcel exactly (int, then code, then name), since a Parcel carries
     * no field names.
     */
    protected School(Parcel in) {
        id = in.readInt();
        school_code = in.readString();
        school_name = in.readString();
    }

    /**
     * Android uses this creator to rebuild School objects and arrays from a Parcel.
     */
    public static final Creator<School> CREATOR = new Creator<School>() {
        @Override
        public School createFromParcel(Parcel in) {
            return new School(in);
        }

        @Override
        public School[] newArray(int size) {
            return new School[size];
        }
    };
}
