package com.bramebex.models;

import androidx.annotation.Keep;

/*
An instance of this class is used to hold a single notification (type, title, sub_title, feedbackData)
*/
@Keep
public class Notification {

    private int type;
    private String title;
    private String sub_title;
    private FeedbackData feedbackData;


    /**
     * Fields are set only here; type is the only one with a getter, the rest are stored but not
     * exposed.
     */
    public Notification(int type, String title, String sub_title, FeedbackData feedbackData) {
        this.type = type;
        this.title = title;
        this.sub_title = sub_title;
        this.feedbackData = feedbackData;
    }

    public int getType() {
        return type;
    }

}
