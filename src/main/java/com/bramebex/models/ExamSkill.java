/*
 * Carries one skill entry with its id, name, obtained grade, category and type, built either from
 * the five-argument constructor or from a Parcel. writeToParcel writes the id and then the four
 * strings, and CREATOR rebuilds the object through the protected Parcel constructor.
 */
package com.bramebex.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class ExamSkill implements Parcelable {

    public int id;
    public String name;
    public String obtained_grade;
    public String skillsCategory;
    public String type;

    public ExamSkill(int id, String name, String obtained_grade, String skillsCategory, String type) {
        this.id = id;
        this.name = name;
        this.obtained_grade = obtained_grade;
        this.skillsCategory = skillsCategory;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.obtained_grade);
        dest.writeString(this.skillsCategory);
        dest.writeString(this.type);
    }

    /**
     * Reads must follow writeToParcel exactly: the int first, then name, obtained_grade,
     * skillsCategory and type.
     */
    protected ExamSkill(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.obtained_grade = in.readString();
        this.skillsCategory = in.readString();
        this.type = in.readString();
    }

    public static final Creator<ExamSkill> CREATOR = new Creator<ExamSkill>() {
        @Override
        public ExamSkill createFromParcel(Parcel source) {
            return new ExamSkill(source);
        }

        @Override
        public ExamSkill[] newArray(int size) {
            return new ExamSkill[size];
        }
    };
}
