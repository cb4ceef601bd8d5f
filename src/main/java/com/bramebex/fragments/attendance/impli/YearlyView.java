/*
 * Exposes a LinkedList of records for a yearly attendance display.
 */
package com.bramebex.fragments.attendance.impli;

import java.util.LinkedList;

public interface YearlyView {
    LinkedList getRecords();
}
