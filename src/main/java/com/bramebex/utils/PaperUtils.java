/*
 * Keeps per-user read flags for activity log entries in Paper storage, one book per user id;
 * markActivityRead writes the flag getReadStatus falls back to.
 */
package com.bramebex.utils;

import com.bramebex.common.EduApplication;
import com.bramebex.models.ActivityLog;
import com.bramebex.preferences.UserInfo;

import io.paperdb.Paper;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PaperUtils {

    public static String getActivityBook(int userId){
        return "activity_"+userId;
    }

    public static String getNotificationBook(int userId){
        return "Notification_"+userId;
    }

    /**
     * Returns 1 for read, else the stored flag, default 0. Entries the current user sent are read,
     * as are entries created over an hour before the last login, compared in epoch milliseconds: a
     * 10:00 login makes an 08:59 entry read. A created_date that fails to parse falls through to
     * the stored flag.
     */
    public static int getReadStatus(ActivityLog activityLog){
        UserInfo userInfo = UserInfo.getInstance(EduApplication.getContext());
        if(userInfo.getUserId() == activityLog.sender_id){
            return 1;
        } else {
            try {
                long activityDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(activityLog.created_date).getTime();
                AppLog.log("LoginTime" + (activityDate < userInfo.getLastLoginTime() - 60 * 60 * 1000));
                if (activityDate < userInfo.getLastLoginTime() - 60 * 60 * 1000) {
                    return 1;
                }
            } catch (Exception e) {
            }
        }
        return Paper.book(getActivityBook(userInfo.getUserId()))
                .read(""+activityLog.id, 0);
    }

    public static void markActivityRead(int id){
        Paper.book(getActivityBook(UserInfo.getInstance(EduApplication.getContext()).getUserId()))
                .write(""+id,1);
    }
}
