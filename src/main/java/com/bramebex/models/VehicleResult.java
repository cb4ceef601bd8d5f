/*
 * A vehicle lookup result with info pairs, a URL, a web-view flag and vehicle and route ids, sent
 * as a Serializable.
 */
package com.bramebex.models;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class VehicleResult implements Serializable {

    /**
     * A fixed version id keeps serialized copies readable as long as it stays the same.
     */
    private static final long serialVersionUID = 101L;
    public ArrayList<KeyValue> vehInfo;
    public String url;
    public int is_webview;
    public int vehicle_id;
    public int route_id;
}
