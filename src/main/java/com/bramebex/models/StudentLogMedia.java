/*
 * An attachment slot of a student record: a key, a value, a required flag and an optional
 * LogMedia, passable through a Parcel or copied with clone.
 */
package com.bramebex.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class StudentLogMedia implements Parcelable, Cloneable {
    public String key;
    public String value;
    public int is_required;
    public LogMedia logMedia;

    public StudentLogMedia(String key, String value, int is_required) {
        this.key = key;
        this.value = value;
        this.is_required = is_required;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.value);
        dest.writeInt(this.is_required);
        // writeParcelable records the class of the media, or null, so the reader can rebuild it or
        // return null.
        dest.writeParcelable(this.logMedia, flags);
    }

    /**
     * A shallow copy: the new object shares the same LogMedia instance, so changes to that media
     * show through both.
     */
    public StudentLogMedia clone() {
        StudentLogMedia studentLogMedia = new StudentLogMedia(this.key, this.value, this.is_required);
        studentLogMedia.logMedia = this.logMedia;
        return studentLogMedia;
    }

    protected StudentLogMedia(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
        this.is_required = in.readInt();
        // The LogMedia class loader lets the Parcel find that class when rebuilding the nested
        // media.
        this.logMedia = in.readParcelable(LogMedia.class.getClassLoader());
    }

    public static final Creator<StudentLogMedia> CREATOR = new Creator<StudentLogMedia>() {
        @Override
        public StudentLogMedia createFromParcel(Parcel source) {
            return new StudentLogMedia(source);
        }

        @Override
        public StudentLogMedia[] newArray(int size) {
            return new StudentLogMedia[size];
        }
    };
}
