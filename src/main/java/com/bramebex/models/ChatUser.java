/*
 * Describes a chat participant as public fields and can pass between Android components as a
 * Parcel. The three int fields are written first, then the six strings, and the protected
 * constructor reads them back in that exact order; the CREATOR calls that constructor.
 */
package com.bramebex.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class ChatUser implements Parcelable {
    public int id;
    public int is_read;
    public int userType;
    public String name;
    public String role;
    public String student_name;
    public String avatar;
    public String class_section;
    public String created_date;

    public ChatUser() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be written here and read at the same position in the protected
        // constructor, or later values land in the wrong fields.
        dest.writeInt(this.id);
        dest.writeInt(this.is_read);
        dest.writeInt(this.userType);
        dest.writeString(this.name);
        dest.writeString(this.role);
        dest.writeString(this.student_name);
        dest.writeString(this.avatar);
        dest.writeString(this.class_section);
        dest.writeString(this.created_date);
    }

    protected ChatUser(Parcel in) {
        this.id = in.readInt();
        this.is_read = in.readInt();
        this.userType = in.readInt();
        this.name = in.readString();
        this.role = in.readString();
        this.student_name = in.readString();
        this.avatar = in.readString();
        this.class_section = in.readString();
        this.created_date = in.readString();
    }

    public static final Parcelable.Creator<ChatUser> CREATOR = new Parcelable.Creator<ChatUser>() {
        @Override
        public ChatUser createFromParcel(Parcel source) {
            return new ChatUser(source);
        }

        @Override
        public ChatUser[] newArray(int size) {
            return new ChatUser[size];
        }
    };
}
