/*
 * Collects user, device and app fields into an Android Bundle for analytics events. User id, role
 * and school code are read from UserInfo, and getTimestamp supplies the event time as formatted
 * text.
 */
package com.bramebex.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.bramebex.preferences.UserInfo;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AnalyticDataUtils {

    private UserInfo userInfo;
    private static AnalyticDataUtils instance = null;

    private AnalyticDataUtils(Context context) {
        userInfo = UserInfo.getInstance(context);
    }

    public static AnalyticDataUtils getInstance(Context context) {
        if (instance == null)
            return new AnalyticDataUtils(context);
        return instance;
    }

    public interface EventsNames {
    }

    public Bundle getAnalyticsBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", userInfo.getUserId());
        bundle.putInt("role_id", userInfo.getRoleId());
        bundle.putString("school_code", userInfo.getSchoolCode());
        bundle.putString("device_name", Build.MANUFACTURER + " " + Build.MODEL);
        bundle.putString("device_type", "android");
        bundle.putString("app_version", "1.0.62");
        bundle.putInt("version_code", 62);
        bundle.putString("timestamp", getTimestamp());
        try {
            // Reflection lists the public VERSION_CODES constants, and the name at index SDK_INT
            // is stored as osname; any exception, such as an index past the array's end, just
            // leaves osname out of the bundle.
            Field[] fields = Build.VERSION_CODES.class.getFields();
            bundle.putString("osname", fields[Build.VERSION.SDK_INT].getName());
        } catch (Exception e) {
            //do nothing
        }
        return bundle;
    }

    public String getTimestamp() {
        String dateStr;
        try {
            // Day-month-year with 24-hour time in the default time zone; the English locale keeps
            // the digits ASCII, and any formatting failure yields an empty string.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
            long timeInMillis = System.currentTimeMillis();
            dateStr = dateFormat.format(timeInMillis);
        } catch (Exception e) {
            dateStr = "";
        }
        return dateStr;
    }
}
