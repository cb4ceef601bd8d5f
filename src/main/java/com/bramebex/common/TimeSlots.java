/*
 * Lazily created singleton of time slots, parsed from the JSON string given to the first
 * getInstance call. Later calls ignore their argument until clearInstance. The selected index
 * lives in the instance, starts at 0, and resets only when a new instance is built.
 */
package com.bramebex.common;

import com.bramebex.models.TimeSlot;
import com.bramebex.utils.AppLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeSlots {

    private static TimeSlots instance;
    private ArrayList timeSlots = new ArrayList();
    private int selectedIndex = 0;

    private TimeSlots(String jsonString) {
        parseTimeSlots(jsonString);
    }

    public static void clearInstance() {
        instance = null;
    }

    public static TimeSlots getInstance(String jsonString) {
        if (instance == null) {
            instance = new TimeSlots(jsonString);
        }
        return instance;
    }

    private void parseTimeSlots(String jsonString) {
        try {
            AppLog.log(jsonString);
            // Any failure, such as a missing "id" or "slot_time" or a non-array string, is logged
            // and stops parsing, keeping the slots already added.
            JSONArray jsonArray = new JSONArray(jsonString);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                TimeSlot timeSlot = new TimeSlot(jsonObject.getInt("id"), jsonObject.getString("slot_time"));
                timeSlots.add(timeSlot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public TimeSlot getSelectedTimeSlot() {
        // With no slots a blank TimeSlot is returned. Otherwise selectedIndex is used unchecked,
        // so it must be less than getTimeSlotCount().
        if (timeSlots.size() == 0) {
            return new TimeSlot();
        } else {
            return ((TimeSlot) timeSlots.get(selectedIndex));
        }
    }

    public TimeSlot getTimeSlot(int position) {
        if (timeSlots.size() == 0) {
            return new TimeSlot();
        } else {
            return ((TimeSlot) timeSlots.get(position));
        }
    }

    public ArrayList getTimeSlots() {
        return timeSlots;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Not range-checked here; an index past the end only fails later, in getSelectedTimeSlot.
        this.selectedIndex = selectedIndex;
    }

    public int getTimeSlotCount() {
        return timeSlots.size();
    }
}
