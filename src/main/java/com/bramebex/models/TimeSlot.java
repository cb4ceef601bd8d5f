/*
 * A time slot with an id and a display text, passable through a Parcel in the order id then
 * slot_time.
 */
package com.bramebex.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class TimeSlot implements Parcelable {

    public int id;
    public String slot_time;

    public TimeSlot() {

    }

    @NonNull
    @Override
    public String toString() {
        String str = "";
        // Gives slot_time when it is non-empty and "" when it is null or empty, so the @NonNull
        // promise holds.
        return (!TextUtils.isEmpty(slot_time) ? str + slot_time : "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.slot_time);
    }

    /**
     * The name argument goes into slot_time.
     */
    public TimeSlot(int id, String name) {
        this.id = id;
        this.slot_time = name;
    }

    /**
     * Reads in the write order: id first, then slot_time.
     */
    protected TimeSlot(Parcel in) {
        this.id = in.readInt();
        this.slot_time = in.readString();
    }

    public static final Parcelable.Creator<TimeSlot> CREATOR = new Parcelable.Creator<TimeSlot>() {
        @Override
        public TimeSlot createFromParcel(Parcel source) {
            return new TimeSlot(source);
        }

        @Override
        public TimeSlot[] newArray(int size) {
            return new TimeSlot[size];
        }
    };
}
