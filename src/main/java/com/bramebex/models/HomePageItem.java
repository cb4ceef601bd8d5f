package com.bramebex.models;

import androidx.annotation.Keep;

import java.util.ArrayList;

/*
An instance of this class has a title of the list and its array list
*/
@Keep
public class HomePageItem {
    public String title;
    public int viewType;
    /**
     * Elements may be of any type; readers must cast them to whatever the producer stored.
     */
    public ArrayList<?> cards;

    public HomePageItem(String title, int viewType, ArrayList<?> cards) {
        this.title = title;
        this.viewType = viewType;
        this.cards = cards;
    }
}
