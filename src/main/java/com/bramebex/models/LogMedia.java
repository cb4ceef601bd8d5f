/*
 * Describes one media file: a local path or an S3 bucket url and id, its name, extension, MIME
 * type and size, a video thumbnail, a download flag, a status and a selection flag. It can be
 * Java-serialized or parcelled. writeToParcel and the Parcel constructor cover the same fields in
 * the same order, and CREATOR builds objects through that constructor. FeedbackData and Leave each
 * carry one of these.
 */
package com.bramebex.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.bramebex.constants.SourceType;

import java.io.Serializable;

/*
An instance of this class represents single media object
*/
@Keep
public class LogMedia implements Serializable, Parcelable {
    private static final long serialVersionUID = 101L;
    //s3
    public int id = 0;
    /**
     * An object from the no-arg constructor has mediaType and is_download at 1 and the ids at 0
     * until they are set.
     */
    public int mediaType = 1;
    public String s3_bucket_url;
    public int s3_bucket_id = 0;
    public int is_download = 1;
    public int status = -1; //-1:default
    //video
    public String thumb;
    //file properties
    public String path;
    public String path2;
    public String name;
    public String extension;
    public String mimeType = "";
    /**
     * Starts as LOCAL, but a Parcel round trip yields null if null was written.
     */
    public SourceType sourceType = SourceType.LOCAL;
    public boolean isSelected = false;
    public long fileSize = 0;


    public LogMedia() {
    }


    public String getExtension() {
        return extension;
    }


    public int getId() {
        return id;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getS3_bucket_id() {
        return s3_bucket_id;
    }

    public String getS3_bucket_url() {
        return s3_bucket_url;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public int getStatus() {
        return status;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setS3_bucket_id(int s3_bucket_id) {
        this.s3_bucket_id = s3_bucket_id;
    }

    public void setS3_bucket_url(String s3_bucket_url) {
        this.s3_bucket_url = s3_bucket_url;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * Returns path, so string concatenation or any toString-based display shows the path, or null
     * when no path is set.
     */
    @Override
    public String toString() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.mediaType);
        dest.writeString(this.s3_bucket_url);
        dest.writeInt(this.s3_bucket_id);
        dest.writeInt(this.is_download);
        dest.writeInt(this.status);
        dest.writeString(this.thumb);
        dest.writeString(this.path);
        dest.writeString(this.path2);
        dest.writeString(this.name);
        dest.writeString(this.extension);
        dest.writeString(this.mimeType);
        // Stores the enum as its ordinal, with -1 for null. Because only the position is stored,
        // reordering SourceType's constants changes which constant a stored number maps back to.
        dest.writeInt(this.sourceType == null ? -1 : this.sourceType.ordinal());
        // The boolean goes as one byte, 1 or 0, and reads back as true for any non-zero byte.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeLong(this.fileSize);
    }

    /**
     * Reads must follow writeToParcel field for field; the long fileSize comes last on both sides.
     */
    protected LogMedia(Parcel in) {
        this.id = in.readInt();
        this.mediaType = in.readInt();
        this.s3_bucket_url = in.readString();
        this.s3_bucket_id = in.readInt();
        this.is_download = in.readInt();
        this.status = in.readInt();
        this.thumb = in.readString();
        this.path = in.readString();
        this.path2 = in.readString();
        this.name = in.readString();
        this.extension = in.readString();
        this.mimeType = in.readString();
        int tmpSourceType = in.readInt();
        // -1 maps back to null and any other number to the constant at that position in
        // SourceType.values(). A number outside the array throws ArrayIndexOutOfBoundsException.
        this.sourceType = tmpSourceType == -1 ? null : SourceType.values()[tmpSourceType];
        this.isSelected = in.readByte() != 0;
        this.fileSize = in.readLong();
    }

    /**
     * Android locates this public static CREATOR by name; createFromParcel delegates to the
     * protected constructor and newArray supplies typed arrays.
     */
    public static final Creator<LogMedia> CREATOR = new Creator<LogMedia>() {
        @Override
        public LogMedia createFromParcel(Parcel source) {
            return new LogMedia(source);
        }

        @Override
        public LogMedia[] newArray(int size) {
            return new LogMedia[size];
        }
    };
}
