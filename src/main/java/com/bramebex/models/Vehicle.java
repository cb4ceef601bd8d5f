/*
 * A vehicle with an id, number and contact person and phone, passable through a Parcel in the
 * order id, number, contact person, contact number.
 */
package com.bramebex.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class Vehicle implements Parcelable {

    public int id;
    /**
     * Spelled vechicle_no; the constructor's vehicleNo argument is stored here.
     */
    public String vechicle_no;
    public String contact_person;
    public String contact_no;

    /**
     * Maps the camelCase arguments onto the underscore field names.
     */
    public Vehicle(int id, String vehicleNo, String contactPerson, String contactNo) {
        this.id = id;
        this.vechicle_no = vehicleNo;
        this.contact_person = contactPerson;
        this.contact_no = contactNo;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads the same four fields in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.vechicle_no);
        dest.writeString(this.contact_person);
        dest.writeString(this.contact_no);
    }

    /**
     * Reads in the write order, so a change to one side must be matched on the other.
     */
    protected Vehicle(Parcel in) {
        this.id = in.readInt();
        this.vechicle_no = in.readString();
        this.contact_person = in.readString();
        this.contact_no = in.readString();
    }

    public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel source) {
            return new Vehicle(source);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };
}
