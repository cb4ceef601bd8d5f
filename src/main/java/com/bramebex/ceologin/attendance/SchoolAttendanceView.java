package com.bramebex.ceologin.attendance;

import java.util.LinkedList;

/**
 * Written for this project (the interface was missing): supplies the school attendance records
 * that YearlyAdapter shows, as a LinkedList of row maps.
 */
public interface SchoolAttendanceView {
    LinkedList getRecords();
}
