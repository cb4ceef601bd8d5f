/*
 * A menu card entry with id, name and icon URL.
 */
package com.bramebex.models;

import androidx.annotation.Keep;

@Keep
public class TrendingData implements ICard {

    public int menu_id;
    public String menu_name;
    public String icon_url;

    public TrendingData() {
    }
}
