package com.bramebex.models;

import androidx.annotation.Keep;

/**
 * One menu of the drawer and the home grid: the server's menu id, its name and its icon.
 */
@Keep
public class EduMenuItem {

    public int id;
    private String name;
    private int icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
