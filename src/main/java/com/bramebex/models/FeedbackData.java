/*
 * Holds one feedback message: sender and recipient ids, dates, text, avatar, role, an attached
 * media item, and the paper, activity and session it belongs to. It moves between Android
 * components as a Parcelable. writeToParcel writes every field in a fixed order, and both the
 * protected Parcel constructor and readFromParcel read that order back, so all three must change
 * together. The attached LogMedia is nested through its own Parcelable code.
 */
package com.bramebex.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class FeedbackData implements Parcelable {

    public String sent_to;
    public int to_user_id;
    public int activity_id = 0;
    public int session_id = 0;
    public int sentToUserId;
    public String feedback_created_date;
    public String created_date;
    public String avatar;
    public int feedback_id;
    public String msg;
    public String createdBy;
    public LogMedia logMedia;
    public int paper_id;
    public String role;
    public String paperName;
    public String student_name;
    public int user_id;

    public int role_id;

    public FeedbackData() {
    }

    /**
     * Fills an existing instance from a Parcel instead of creating a new one. Its read sequence
     * equals the Parcel constructor's, so it only decodes data written by this class's
     * writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        this.user_id = in.readInt();
        this.feedback_id = in.readInt();
        this.feedback_created_date = in.readString();
        this.created_date = in.readString();
        this.msg = in.readString();
        this.avatar = in.readString();
        this.createdBy = in.readString();
        // Passing LogMedia's class loader lets the Parcel find LogMedia.CREATOR for the nested
        // object.
        this.logMedia = in.readParcelable(LogMedia.class.getClassLoader());
        this.paper_id = in.readInt();
        this.paperName = in.readString();
        this.sentToUserId = in.readInt();
        this.role = in.readString();
        this.sent_to = in.readString();
        this.activity_id = in.readInt();
        this.session_id = in.readInt();
        this.student_name = in.readString();
        this.role_id = in.readInt();
        this.to_user_id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.user_id);
        dest.writeInt(this.feedback_id);
        dest.writeString(this.feedback_created_date);
        dest.writeString(this.created_date);
        dest.writeString(this.msg);
        dest.writeString(this.avatar);
        dest.writeString(this.createdBy);
        // writeParcelable records the nested object's class ahead of its fields, which
        // readParcelable needs on the way back; the caller's flags are passed on unchanged.
        dest.writeParcelable(this.logMedia, flags);
        dest.writeInt(this.paper_id);
        dest.writeString(this.paperName);
        dest.writeInt(this.sentToUserId);
        dest.writeString(this.role);
        dest.writeString(this.sent_to);
        dest.writeInt(this.activity_id);
        dest.writeInt(this.session_id);
        dest.writeString(this.student_name);
        dest.writeInt(this.role_id);
        dest.writeInt(this.to_user_id);
    }

    protected FeedbackData(Parcel in) {
        this.user_id = in.readInt();
        this.feedback_id = in.readInt();
        this.feedback_created_date = in.readString();
        this.created_date = in.readString();
        this.msg = in.readString();
        this.avatar = in.readString();
        this.createdBy = in.readString();
        this.logMedia = in.readParcelable(LogMedia.class.getClassLoader());
        this.paper_id = in.readInt();
        this.paperName = in.readString();
        this.sentToUserId = in.readInt();
        this.role = in.readString();
        this.sent_to = in.readString();
        this.activity_id = in.readInt();
        this.session_id = in.readInt();
        this.student_name = in.readString();
        this.role_id = in.readInt();
        this.to_user_id = in.readInt();
    }

    public static final Creator<FeedbackData> CREATOR = new Creator<FeedbackData>() {
        @Override
        public FeedbackData createFromParcel(Parcel source) {
            return new FeedbackData(source);
        }

        @Override
        public FeedbackData[] newArray(int size) {
            return new FeedbackData[size];
        }
    };
}
