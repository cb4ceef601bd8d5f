/*
 * View contract that adds a callback for a marked staff row.
 */
package com.bramebex.principal.impli;

public interface StaffAttendanceView extends BaseAttendanceView {
     void onAttendanceMarked(int position);
}
