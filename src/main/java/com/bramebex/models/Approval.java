/*
 * Carries one approval request as public fields and flattens it into an Android Parcel so it can
 * pass between components. writeToParcel and the protected constructor handle the same fields in
 * the same order, ending with the nested LogMedia.
 */
package com.bramebex.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class Approval implements Parcelable {
    public int id;
    public int role_id;
    public int user_id;
    public String name;
    public String request_for;
    public String apply_date;
    public String status;
    public String reason;
    public String created_date;
    public String agoTime;
    public LogMedia logMedia;

    public Approval() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.role_id);
        dest.writeInt(this.user_id);
        dest.writeString(this.name);
        dest.writeString(this.request_for);
        dest.writeString(this.apply_date);
        dest.writeString(this.status);
        dest.writeString(this.reason);
        dest.writeString(this.created_date);
        dest.writeString(this.agoTime);
        // writeParcelable records the object's class name and contents, or a null marker, so a
        // null logMedia comes back as null.
        dest.writeParcelable(this.logMedia, flags);
    }

    protected Approval(Parcel in) {
        this.id = in.readInt();
        this.role_id = in.readInt();
        this.user_id = in.readInt();
        this.name = in.readString();
        this.request_for = in.readString();
        this.apply_date = in.readString();
        this.status = in.readString();
        this.reason = in.readString();
        this.created_date = in.readString();
        this.agoTime = in.readString();
        // The given class loader is used to find LogMedia's CREATOR; this read must stay last to
        // match the write order.
        this.logMedia = in.readParcelable(LogMedia.class.getClassLoader());
    }

    /**
     * Must stay public, static and named CREATOR for the platform to rebuild Approval objects.
     */
    public static final Creator<Approval> CREATOR = new Creator<Approval>() {
        @Override
        public Approval createFromParcel(Parcel source) {
            return new Approval(source);
        }

        @Override
        public Approval[] newArray(int size) {
            return new Approval[size];
        }
    };
}
