package com.bramebex.models;

import androidx.annotation.Keep;

import java.util.ArrayList;

/*
An instance of this class is used to hold a single news item with its media
*/

@Keep
public class NewsLatter {


    public String notice;
    public String notice_subject;
    public String created_by;
    public String send_to_user;
    public String news_created_date;
    public String class_section;
    public ArrayList<LogMedia> logMedias;
    public String ago_time;
    /**
     * notice_for starts at 1.
     */
    public int notice_for = 1;

    public NewsLatter() {

        // Starts empty so media can be added without a null check.
        logMedias = new ArrayList<>();
    }
}
