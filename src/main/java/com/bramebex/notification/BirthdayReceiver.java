/*
 * Shows birthday greetings for the current user's students when an alarm fires, and keeps that
 * alarm going. onReceive acts only for role id 5. It compares today's "dd MMM" date in English
 * with the start of each student's dob and posts a notification for each match. Alarms use request
 * code 5407. On API 23 and above each firing sets a one-shot alarm clock about 12 hours ahead.
 * Older versions use a single repeating 12-hour alarm. cancelBirthdayAlarm removes the alarm by
 * rebuilding a matching PendingIntent.
 */
package com.bramebex.notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.common.StudentInfo;
import com.bramebex.fragments.transport.service.NotificationChannelFactory;
import com.bramebex.models.Student;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class BirthdayReceiver extends BroadcastReceiver {

    public BirthdayReceiver() {
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            UserInfo userInfo = UserInfo.getInstance(context);
            // Any other role returns before the reschedule below, which ends the chain of one-shot
            // alarms.
            if (userInfo.getRoleId() != 5) {
                return;
            }

            StudentInfo studentInfo = StudentInfo.getInstance(userInfo);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
            // The result looks like "07 Mar". A dob such as "07 Mar 2010" matches on 7 March,
            // while a dob stored in any other layout never matches.
            String dob = simpleDateFormat.format(System.currentTimeMillis());
            AppLog.log("onReceive:" + dob);

            for (int i = 0; i < studentInfo.getStudentCount(); i++) {
                Student student = studentInfo.getStudent(i);
                // A null dob throws here, and the outer catch then ends the loop and skips the
                // reschedule.
                if (student.dob.startsWith(dob)) {
                    // Each match posts under the same id 1000, so with two matching students only
                    // the last greeting stays visible.
                    showBirthdayNotification(context, student.getName());
                }
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setAlarmClock fires only once, so each firing must schedule the next one.
                scheduleBirthdayAlarm(context.getApplicationContext(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When shouldSetOnNoon is true, the hour snaps to 18 if the current hour is between 6 and 18
     * inclusive, and to 6 otherwise, on the same day. For example, 10:25 becomes 18:00, and 02:00
     * becomes 06:00. At 18:30 the target is 18:00 today, which has already passed, and a past
     * alarm fires at once. When it is false, the time is 12 hours ahead with minutes and seconds
     * zeroed, so 18:00:05 becomes 06:00 the next day.
     */
    public static void scheduleBirthdayAlarm(Context context, boolean shouldSetOnNoon) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());
        if (shouldSetOnNoon) {
            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            if (hourOfDay >= 6 && hourOfDay <= 18) {
                calendar.set(Calendar.HOUR_OF_DAY, 18);
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, 6);
            }
        } else {
            calendar.add(Calendar.HOUR_OF_DAY, 12);
        }
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, BirthdayReceiver.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Request code 5407, component and category match those in cancelBirthdayAlarm. Setting
        // the alarm again therefore replaces any earlier one instead of adding a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 5407, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent), pendingIntent);
        } else {
            // Fires every 12 hours from the start time.
            manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_HALF_DAY, pendingIntent);
        }
    }

    public static void cancelBirthdayAlarm(Context context) {
        Intent intent = new Intent(context, BirthdayReceiver.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // PendingIntent matching ignores flags, so this still finds the alarm created with the
        // other flag set.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 5407, intent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.cancel(pendingIntent);
    }

    /**
     * Creates "EduUpdates01" if it is absent, using the same id as AppMessagingService, then posts
     * the greeting. The channel's sound uses the notification-event usage.
     */
    private void showBirthdayNotification(Context context, String name) {
        String content = "Wishing you a day filled with happiness and a year filled with joy. Happy birthday! " + name;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (notificationManager.getNotificationChannel("EduUpdates01") == null) {
                NotificationChannel channel = NotificationChannelFactory.create("EduUpdates01", "Happy Birthday ", NotificationManager.IMPORTANCE_HIGH);
                channel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                                .build());
                channel.setDescription(content);
                notificationManager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "EduUpdates01")
                .setContentTitle("Happy Birthday ")
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true).setVibrate(new long[]{1000, 1000, 1000, 1000, 1000}).setLights(Color.GREEN, 3000, 3000)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content));
        Intent intent = new Intent(context, HomeScreen.class);
        // A random request code gives each greeting its own PendingIntent instead of updating a
        // shared one.
        PendingIntent resultIntent = PendingIntent.getActivity(context, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.setContentIntent(resultIntent);
        notification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Id 1000 is shared with AppMessagingService, so a greeting and a push notification
        // replace each other.
        notificationManager.notify(1000, notification.build());
    }
}
