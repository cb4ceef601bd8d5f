/*
 * Holds one leave request: its date, reason and status behind getters and setters, plus a public
 * admin reason and an attached LogMedia, which is Serializable too and so goes along when the
 * object is serialized.
 */
package com.bramebex.models;

import androidx.annotation.Keep;

import java.io.Serializable;

/*
    Objects of this class hold a leave request and its status
    */
@Keep
public class Leave implements Serializable {
    private String date;
    private String reason;
    private String leave_status;
    public LogMedia logMedia;
    public String admin_reason;


    public Leave() {
    }

    public String getDate() {
        return date;
    }

    public String getLeave_status() {
        return leave_status;
    }

    public String getReason() {
        return reason;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLeave_status(String leave_status) {
        this.leave_status = leave_status;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
