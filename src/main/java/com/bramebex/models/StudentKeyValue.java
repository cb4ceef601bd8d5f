/*
 * One labelled form field of a student record: key, value, edit and required flags, field type and
 * a few display extras, passable through a Parcel. Only key, value, isEdit, isRequired, isDField
 * and type cross the Parcel, in that order, so label, selectedKeyValue and length are lost on the
 * way.
 */
package com.bramebex.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class StudentKeyValue implements Parcelable {
    public String key;
    public String value;
    public String label;
    public KeyValue selectedKeyValue;
    public int length;
    public int isRequired;
    public int type;
    public int isEdit;
    public int isDField;

    /**
     * Note the argument order here is isRequired before isEdit, the reverse of the other
     * constructor; isDField stays 0.
     */
    public StudentKeyValue(String key, String value, String label, int isRequired, int isEdit, int type) {
        this.key = key;
        this.value = value;
        this.label = label;
        this.isRequired = isRequired;
        this.type = type;
        this.isEdit = isEdit;
    }

    /**
     * The constructor StudentDetail.clone uses; it takes isEdit, isRequired, isDField, type in
     * that order and leaves label null.
     */
    public StudentKeyValue(String key, String value, int isEdit, int isRequired, int isDField, int type) {
        this.key = key;
        this.value = value;
        this.isEdit = isEdit;
        this.isRequired = isRequired;
        this.isDField = isDField;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The six fields written here must be read in the same order by the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.value);
        dest.writeInt(this.isEdit);
        dest.writeInt(this.isRequired);
        dest.writeInt(this.isDField);
        dest.writeInt(this.type);
    }

    /**
     * Reads the six written fields; label, selectedKeyValue and length come back as their
     * defaults.
     */
    protected StudentKeyValue(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
        this.isEdit = in.readInt();
        this.isRequired = in.readInt();
        this.isDField = in.readInt();
        this.type = in.readInt();
    }

    public static final Creator<StudentKeyValue> CREATOR = new Creator<StudentKeyValue>() {
        @Override
        public StudentKeyValue createFromParcel(Parcel source) {
            return new StudentKeyValue(source);
        }

        @Override
        public StudentKeyValue[] newArray(int size) {
            return new StudentKeyValue[size];
        }
    };
}
