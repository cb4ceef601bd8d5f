/*
 * One-method contract; the raw LinkedList leaves each row's element type to a cast by the reader.
 */
package com.bramebex.ceologin.attendance;

import java.util.LinkedList;

/**
 * Supplies the school attendance records
 * that YearlyAdapter shows, as a LinkedList of row maps.
 */
public interface SchoolAttendanceView {
    LinkedList getRecords();
}
