/*
 * Holds one activity record as public fields with getters and setters, and can travel through Java
 * serialization or as an Android Parcel. writeToParcel and the protected Parcel constructor must
 * visit the same fields in the same order with matching read and write types, because a Parcel
 * carries no field names. The CREATOR calls that constructor when the platform rebuilds the
 * object, and the nested LogMedia and Specification lists go through their own CREATORs.
 */
package com.bramebex.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class ActivityLog implements Serializable, Parcelable {

    /**
     * A fixed serialVersionUID lets serialized copies still load after compatible field changes;
     * changing this number makes previously serialized objects fail with InvalidClassException.
     */
    private static final long serialVersionUID = 100L;
    public int id;
    /**
     * These defaults (0 for the flags and counters, 1 for notice_for) hold only for objects built
     * with the no-argument constructor; the Parcel constructor overwrites every one of them.
     */
    public int read_status = 0;
    public int activity_type = 0;
    public int status = 0;
    public int percentage = 0;
    public int circle_bg_color = 0;
    public int notice_for=1;
    public String send_to_user;
    public String local_created;
    public String ago_time;
    public String title;

    /**
     * Starts as an empty list, but the Parcel constructor replaces it with the result of
     * createTypedArrayList, which is null if a null list was written.
     */
    public ArrayList<LogMedia> logMedias = new ArrayList<>();
    public String ActivityTypeName;
    public int class_section_id;
    public String class_name;
    public String section_name;

    public String created_by;
    public String send_to_user_ids;
    public String created_date;
    public String description;
    public String event_date;
    public String event_start_date,event_end_date;

    public String avatar;
    public String youtube_url;
    public int is_delete = 0;
    public int is_edit = 0;
    public int is_chat = 0;
    public int sender_id;
    public int chat_count;
    public int is_upload_document;
    public int session_id;
    public String meeting_id;
    public String meeting_password;
    public String editFields;
    public int video_status;
    public String chat_label;
    /**
     * Has no initializer, so it stays null until assigned; writeTypedList accepts null and the
     * reader then gets null back.
     */
    public ArrayList<Specification> specificationList;
    public ActivityLog() {
    }

    public String getActivityTypeName() {
        return ActivityTypeName;
    }

    public int getActivity_type() {
        return activity_type;
    }

    public String getAgo_time() {
        return ago_time;
    }

    public String getClass_name() {
        return class_name;
    }

    public int getClass_section_id() {
        return class_section_id;
    }

    public String getCreated_by() {
        return created_by;
    }

    public String getCreated_date() {
        return created_date;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getLocal_created() {
        return local_created;
    }

    public ArrayList<LogMedia> getLogMedias() {
        return logMedias;
    }

    public int getPercentage() {
        return percentage;
    }

    public int getRead_status() {
        return read_status;
    }

    public String getSection_name() {
        return section_name;
    }

    public int getStatus() {
        return status;
    }

    public void setActivityTypeName(String activityTypeName) {
        ActivityTypeName = activityTypeName;
    }

    public void setActivity_type(int activity_type) {
        this.activity_type = activity_type;
    }

    public void setAgo_time(String ago_time) {
        this.ago_time = ago_time;
    }



    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setClass_section_id(int class_section_id) {
        this.class_section_id = class_section_id;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLocal_created(String local_created) {
        this.local_created = local_created;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public void setRead_status(int read_status) {
        this.read_status = read_status;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format; send_to_user_ids is written right after title rather than
        // where it is declared, and the reader mirrors that. A new field needs a write here and a
        // read at the same point in the constructor.
        dest.writeInt(this.id);
        dest.writeInt(this.read_status);
        dest.writeInt(this.activity_type);
        dest.writeInt(this.status);
        dest.writeInt(this.percentage);
        dest.writeInt(this.circle_bg_color);
        dest.writeInt(this.notice_for);
        dest.writeString(this.send_to_user);
        dest.writeString(this.local_created);
        dest.writeString(this.ago_time);
        dest.writeString(this.title);
        dest.writeString(this.send_to_user_ids);
        // writeTypedList stores a count followed by each element's own writeToParcel output, so
        // LogMedia must be Parcelable with a CREATOR that reads the same layout.
        dest.writeTypedList(this.logMedias);
        dest.writeString(this.ActivityTypeName);
        dest.writeInt(this.class_section_id);
        dest.writeString(this.class_name);
        dest.writeString(this.section_name);
        dest.writeString(this.created_by);
        dest.writeString(this.created_date);
        dest.writeString(this.description);
        dest.writeString(this.event_date);
        dest.writeString(this.event_start_date);
        dest.writeString(this.event_end_date);
        dest.writeString(this.avatar);
        dest.writeString(this.youtube_url);
        dest.writeInt(this.is_delete);
        dest.writeInt(this.is_edit);
        dest.writeInt(this.is_chat);
        dest.writeInt(this.sender_id);
        dest.writeInt(this.chat_count);
        dest.writeInt(this.is_upload_document);
        dest.writeInt(this.session_id);
        dest.writeString(this.meeting_id);
        dest.writeString(this.meeting_password);
        dest.writeString(this.editFields);
        dest.writeInt(this.video_status);
        dest.writeString(this.chat_label);
        dest.writeTypedList(this.specificationList);
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them; one missing or extra read shifts
     * every later field and yields wrong values or a failure.
     */
    protected ActivityLog(Parcel in) {
        this.id = in.readInt();
        this.read_status = in.readInt();
        this.activity_type = in.readInt();
        this.status = in.readInt();
        this.percentage = in.readInt();
        this.circle_bg_color = in.readInt();
        this.notice_for = in.readInt();
        this.send_to_user = in.readString();
        this.local_created = in.readString();
        this.ago_time = in.readString();
        this.title = in.readString();
        this.send_to_user_ids = in.readString();
        this.logMedias = in.createTypedArrayList(LogMedia.CREATOR);
        this.ActivityTypeName = in.readString();
        this.class_section_id = in.readInt();
        this.class_name = in.readString();
        this.section_name = in.readString();
        this.created_by = in.readString();
        this.created_date = in.readString();
        this.description = in.readString();
        this.event_date = in.readString();
        this.event_start_date = in.readString();
        this.event_end_date = in.readString();
        this.avatar = in.readString();
        this.youtube_url = in.readString();
        this.is_delete = in.readInt();
        this.is_edit = in.readInt();
        this.is_chat = in.readInt();
        this.sender_id = in.readInt();
        this.chat_count = in.readInt();
        this.is_upload_document = in.readInt();
        this.session_id = in.readInt();
        this.meeting_id = in.readString();
        this.meeting_password = in.readString();
        this.editFields = in.readString();
        this.video_status = in.readInt();
        this.chat_label = in.readString();
        this.specificationList = in.createTypedArrayList(Specification.CREATOR);
    }

    /**
     * The platform locates this field by name when unparceling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<ActivityLog> CREATOR = new Creator<ActivityLog>() {
        @Override
        public ActivityLog createFromParcel(Parcel source) {
            return new ActivityLog(source);
        }

        @Override
        public ActivityLog[] newArray(int size) {
            return new ActivityLog[size];
        }
    };
}
