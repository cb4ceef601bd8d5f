/*
 * Each state carries a short code that toString returns; valueOf still needs the constant name,
 * such as PRESENT, not P.
 */
package com.bramebex.models;

import androidx.annotation.Keep;

@Keep
public enum AttendanceStatus {

    PRESENT("P"),ABSENT("A"), LEAVE("L"),NONE(""),NOT_MARKED("NM"), HALF_LEAVE("HL"), PREPARATORY_LEAVE("PL");

    public String status;

    AttendanceStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return this.status;
    }
}
