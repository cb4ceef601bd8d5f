package com.bramebex.models;

import androidx.annotation.Keep;

import java.util.ArrayList;

/*
An instance of this class represents the data of planner list
*/
@Keep
public class Planner {

    public String day, month, day_name, title;
    /**
     * plans stays null until assigned; the colors are plain ints.
     */
    public ArrayList<String> plans;
    public int bg_color_code;
    public int day_color;

}
