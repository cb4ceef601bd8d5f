/*
 * Holds a person's id and name, with fName, studentSessionId and userType strings and a selection
 * flag. toString returns name, so toString-based displays show the name.
 */
package com.bramebex.models;

import androidx.annotation.Keep;

@Keep
public class Person {
    public String fName;
    public String studentSessionId;
    public String userType;
    public String name;
    public int id;
    public boolean isSelected = false;


    public Person(int id, String name) {
        this.id = id;
        this.name = name;

    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * This constructor also sets isSelected; the two-argument one leaves it false.
     */
    public Person(int id, String name, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.isSelected = isSelected;
    }
}
