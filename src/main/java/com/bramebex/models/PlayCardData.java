package com.bramebex.models;

import androidx.annotation.Keep;

import java.util.ArrayList;

/*
An instance of this class represents the list image list item
*/
@Keep
public class PlayCardData implements ICard {
    public String title,sub_title;
    public String title_color,sub_title_color;
    public String card_color;
    public ArrayList<KeyValue> data;
    public String img_path;
    public int menu_id;
    /**
     * data starts empty, so entries can be added without a null check.
     */
    public PlayCardData() {
        data = new ArrayList<>();
    }
}
