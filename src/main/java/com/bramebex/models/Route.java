/*
 * Holds a route's code and ids and is Serializable; toString returns route_code, so toString-based
 * displays show the code.
 */
package com.bramebex.models;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class Route implements Serializable {
    public String route_code;
    public int route_id;
    public int vechicle_id;

    @Override
    public String toString() {
        return route_code;
    }
}
