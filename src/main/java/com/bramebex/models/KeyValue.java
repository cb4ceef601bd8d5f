/*
 * Holds a key, a value and an optional url, and can be passed as a Parcelable or through Java
 * serialization. toString returns the value, so anything that displays the object through toString
 * shows the value text.
 */
package com.bramebex.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.Serializable;

/*
An instance of this class represents group of data
*/
@Keep
public class KeyValue implements Parcelable, Serializable {

    /**
     * A fixed serialVersionUID keeps deserialization from depending on a UID computed from the
     * class shape.
     */
    private static final long serialVersionUID = 101L;

    public String key;
    public String value;
    public String url;
    /**
     * key_color and value_color are not written to the Parcel, so they come back null after a
     * Parcel round trip; Java serialization carries them because they are not transient.
     */
    public String key_color,value_color;


    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @NonNull
    @Override
    public String toString() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.value);
        dest.writeString(this.url);
    }

    public KeyValue(String key, String value, String url) {
        this.key = key;
        this.value = value;
        this.url = url;
    }

    protected KeyValue(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
        this.url = in.readString();
    }

    public static final Creator<KeyValue> CREATOR = new Creator<KeyValue>() {
        @Override
        public KeyValue createFromParcel(Parcel source) {
            return new KeyValue(source);
        }

        @Override
        public KeyValue[] newArray(int size) {
            return new KeyValue[size];
        }
    };
}
