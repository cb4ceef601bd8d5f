/*
 * A class (section) entry carrying its papers and a selection flag, passable through a Parcel. The
 * class id, name, paper list and isSelected are written and read back in the same order, so
 * changes to one side must be mirrored on the other.
 */
package com.bramebex.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class Specification implements Parcelable {

    public int class_id;
    public String class_name;
    /**
     * Starts empty, but the Parcel constructor replaces it with whatever was read, and that can be
     * null if a null list was written.
     */
    private ArrayList<Paper> mPaperList = new ArrayList<>();
    public boolean isSelected = false;


    public Specification() {
    }

    public int getClass_id() {
        return class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    /**
     * Returns the same class_id as getClass_id; no separate section id is stored.
     */
    public int getClass_section_id() {
        return class_id;
    }

    public ArrayList<Paper> getPaperList() {
        return mPaperList;
    }


    /**
     * The parameter is named for a section id, but it sets class_id.
     */
    public void setClass_id(int class_section_id) {
        this.class_id = class_section_id;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    /**
     * Both branches give class_name when it is non-empty, so "All Class" and any other name print
     * as is; a null or empty name gives "", never null.
     */
    @Override
    public String toString() {
        String str = "";
        if (!TextUtils.isEmpty(class_name) && class_name.equalsIgnoreCase("All Class"))
            return class_name;
        return (!TextUtils.isEmpty(class_name) ? str + class_name : "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is class_id, class_name, paper list, then isSelected as 1 or 0, because Parcel has no
     * boolean write here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(class_id);
        dest.writeString(class_name);
        dest.writeTypedList(mPaperList);
        dest.writeInt(this.isSelected ? 1 : 0);
    }

    public Specification(int class_section_id, String class_name) {
        this.class_id = class_section_id;
        this.class_name = class_name;
    }

    protected Specification(Parcel in) {
        this.class_id = in.readInt();
        this.class_name = in.readString();
        // Paper.CREATOR must match how each Paper wrote itself; a null list written by
        // writeTypedList reads back as null.
        this.mPaperList = in.createTypedArrayList(Paper.CREATOR);
        // Any non-zero int means selected, mirroring the 1/0 written above.
        this.isSelected = in.readInt() != 0;
    }

    public static final Parcelable.Creator<Specification> CREATOR = new Parcelable.Creator<Specification>() {
        @Override
        public Specification createFromParcel(Parcel source) {
            return new Specification(source);
        }

        @Override
        public Specification[] newArray(int size) {
            return new Specification[size];
        }
    };
}
