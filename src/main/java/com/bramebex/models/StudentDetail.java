/*
 * Holds a student's editable key/value fields, attached files and approval state, and can be sent
 * through a Parcel or deep-copied with clone. Writing and both reading paths use one order: key
 * values, attachments, approval status, approval remark, then isUpdateAttachment. clone builds new
 * list and item objects, and isUpdateAttachment decides whether attachment values and media are
 * carried into the copy.
 */
package com.bramebex.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class StudentDetail implements Parcelable {
    public ArrayList<StudentKeyValue> keyValues;
    public ArrayList<StudentLogMedia> attachments;
    public String approval_status;
    public String approval_remark;
    /**
     * Treated as a flag by clone: only the value 1 keeps attachment values and media in the copy.
     */
    public int isUpdateAttachment;

    public StudentDetail() {

    }


    /**
     * Fills an existing object with the same read order as the Parcel constructor; both must
     * change together with writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        this.keyValues = in.createTypedArrayList(StudentKeyValue.CREATOR);
        this.attachments = in.createTypedArrayList(StudentLogMedia.CREATOR);
        this.approval_status = in.readString();
        this.approval_remark = in.readString();
        this.isUpdateAttachment = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The item types write themselves through their own writeToParcel; a null list is written
        // so that it reads back as null.
        dest.writeTypedList(this.keyValues);
        dest.writeTypedList(this.attachments);
        dest.writeString(this.approval_status);
        dest.writeString(this.approval_remark);
        dest.writeInt(isUpdateAttachment);
    }

    protected StudentDetail(Parcel in) {
        this.keyValues = in.createTypedArrayList(StudentKeyValue.CREATOR);
        this.attachments = in.createTypedArrayList(StudentLogMedia.CREATOR);
        this.approval_status = in.readString();
        this.approval_remark = in.readString();
        this.isUpdateAttachment = in.readInt();
    }

    public static final Parcelable.Creator<StudentDetail> CREATOR = new Parcelable.Creator<StudentDetail>() {
        @Override
        public StudentDetail createFromParcel(Parcel source) {
            return new StudentDetail(source);
        }

        @Override
        public StudentDetail[] newArray(int size) {
            return new StudentDetail[size];
        }
    };

    /**
     * Makes new lists and new item objects, so editing the copy does not touch this object's
     * lists. The copy's isUpdateAttachment is left at its default 0.
     */
    @Override
    public StudentDetail clone() {
        StudentDetail studentDetail = new StudentDetail();
        studentDetail.approval_status = this.approval_status;
        studentDetail.approval_remark = this.approval_remark;

        // A null key/value list stays null in the copy.
        if (this.keyValues != null) {
        studentDetail.keyValues = new ArrayList<>();
        for (StudentKeyValue keyValue : this.keyValues) {
            // Only the six constructor fields are carried over; label, selectedKeyValue and length
            // on the copy stay at their defaults.
            StudentKeyValue studentKeyValue = new StudentKeyValue(keyValue.key, keyValue.value, keyValue.isEdit, keyValue.isRequired, keyValue.isDField, keyValue.type);
            studentDetail.keyValues.add(studentKeyValue);
        }
        }

        // As with the key values, a null attachment list stays null in the copy.
        if (this.attachments != null) {
            studentDetail.attachments = new ArrayList<>();
            for (StudentLogMedia logMedia : this.attachments) {
                // With isUpdateAttachment 1 the value is kept; with 0 or any other number each
                // copied attachment gets "" as its value while key and is_required still carry
                // over.
                StudentLogMedia studentLogMedia = new StudentLogMedia(logMedia.key, isUpdateAttachment == 1 ? logMedia.value : "", logMedia.is_required);
                // Media is copied only when it exists and isUpdateAttachment is 1; otherwise the
                // copy's logMedia stays null.
                if (logMedia.logMedia != null && isUpdateAttachment == 1) {
                    LogMedia logMedia1 = new LogMedia();
                    logMedia1.sourceType = logMedia.logMedia.sourceType;
                    logMedia1.path = logMedia.logMedia.path;
                    logMedia1.name = logMedia.logMedia.name;
                    logMedia1.extension = logMedia.logMedia.extension;
                    logMedia1.mediaType = logMedia.logMedia.mediaType;
                    logMedia1.mimeType = logMedia.logMedia.mimeType;
                    // The copy's status is set to 1 no matter what status the source media had.
                    logMedia1.status = 1;
                    studentLogMedia.logMedia = logMedia1;
                }
                studentDetail.attachments.add(studentLogMedia);
            }
        }
        return studentDetail;
    }
}
