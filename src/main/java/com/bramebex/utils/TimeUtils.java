/*
 * Formats date text for display in English and keeps a day, date and time trio of TextViews
 * updated every second.
 */
package com.bramebex.utils;

import android.text.TextUtils;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {

    /**
     * timestamp is epoch milliseconds as text, shown in the device time zone; "0" under UTC prints
     * midnight as 12:00 AM. Empty or unparseable input gives an empty string.
     */
    public static String formatTimestamp(String timestamp){
        try {
            if(TextUtils.isEmpty(timestamp))return "";
            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            calendar.setTimeInMillis(Long.parseLong(timestamp));
            return new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH).format(calendar.getTime());
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Pulls the two-digit day out of a "dd MMM yyyy" string, so day 5 prints "05"; null or empty
     * input returns unchanged, and a parse failure returns empty.
     */
    public static String getDayOfDate(String date) {
        try {
            if(TextUtils.isEmpty(date)) return date;
            return new SimpleDateFormat("dd", Locale.ENGLISH).format(new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Writes weekday, month-day and 12-hour time in upper case, then posts itself on tvDay to run
     * again after 1000 ms. One call therefore keeps all three views updating, and each further
     * call starts another loop.
     */
    public static void startClock(TextView tvDay, TextView tvDate ,TextView tvTime) {
        Calendar c = Calendar.getInstance();
        tvDay.setText(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(c.getTime()).toUpperCase());
        tvDate.setText(new SimpleDateFormat("MMM dd", Locale.ENGLISH).format(c.getTime()).toUpperCase());
        tvTime.setText(new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(c.getTime()).toUpperCase());
        tvDay.postDelayed(new Runnable() {
            @Override
            public void run() {
                startClock(tvDay,tvDate, tvTime);
            }
        }, 1000);
    }
}
