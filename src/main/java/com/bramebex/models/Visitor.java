/*
 * Holds one visitor record as plain public fields: contact details, visit times, media references,
 * who is visited and verification state; it is Serializable, and @Keep keeps code shrinking from
 * removing or renaming it.
 */
package com.bramebex.models;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class Visitor implements Serializable {
    public int visitor_id;
    public String otp;
    public String name;
    public String address;
    public String mobile_no;
    public String in_time;
    public String out_time;
    public String photo;
    public String documents;
    public String purpose;
    public String contact_person;
    public String card_id;
    public String print_url;

    public String class_section;
    public int class_section_id;
    public int to_user_id;
    public int is_verified;
    public int to_role_id;
    public String visiting_date;
    public String created_date;
}
