package com.bramebex.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * An exam category (id and name) from ExamCategory/getCategory. The list is put in an Intent and
 * in saved state as a Serializable ArrayList but read back with getParcelableArrayListExtra, so
 * it is both Parcelable and Serializable.
 */
@Keep
public class ExamCategory implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String name;

    public ExamCategory() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @NonNull
    @Override
    public String toString() {
        return "" + name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    protected ExamCategory(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    public static final Creator<ExamCategory> CREATOR = new Creator<ExamCategory>() {
        @Override
        public ExamCategory createFromParcel(Parcel source) {
            return new ExamCategory(source);
        }

        @Override
        public ExamCategory[] newArray(int size) {
            return new ExamCategory[size];
        }
    };
}
