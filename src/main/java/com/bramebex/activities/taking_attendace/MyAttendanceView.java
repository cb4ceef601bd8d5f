/*
 * Callbacks that the attendance presenter uses to drive its screen, plus getActivity, through
 * which it reaches the MyAttendance activity and its user info.
 */
package com.bramebex.activities.taking_attendace;

import android.location.Location;

public interface MyAttendanceView {
    MyAttendance getActivity();
    void onLocationIgnored();
    void showLocationError();
    void showAccuracyAndDistance(int accuracy,int distance);
    void showSchoolLocation(Location location);
    void onAttendanceMarked();
    void showYearlyReport(int p_percantage,int a_percentage,int l_percentage,String session_name);
    void showPunchTimes(String inTime,String outTime);
    void showProgress();
    void hideProgress();
}
