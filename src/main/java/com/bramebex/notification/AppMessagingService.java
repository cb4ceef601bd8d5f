/*
 * Handles incoming Firebase data messages and routes each one to a transport location broadcast, a
 * full-screen activity or a system notification on the shared "EduUpdates01" channel. Messages are
 * dropped when the stored user id or role id is 0. onMessageReceived parses the "type" and
 * optional "alert" fields and chooses the route. showNotification first updates app state
 * according to the type, then builds the notification with applyNotificationStyle and posts a
 * Notification model to the application's LiveData. onNewToken stores refreshed device tokens in
 * UserInfo.
 */
package com.bramebex.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.bramebex.R;
import com.bramebex.activities.feedback.FragEduChat;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.common.EduApplication;
import com.bramebex.common.JSONParsing;
import com.bramebex.fragments.transport.service.NotificationChannelFactory;
import com.bramebex.models.Notification;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AnalyticDataUtils;
import com.bramebex.utils.AppLog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMessagingService extends FirebaseMessagingService {

    /**
     * Applies the shared look to a builder. On API 23 and above the small icon is ic_notification
     * tinted with colorPrimary; on older versions, or if any step throws, it is the plain
     * resource. The vibration pattern waits 1 s, then alternates 1 s on and 1 s off, giving two
     * pulses. The LED blinks 3 s on and 3 s off.
     */
    public static void applyNotificationStyle(NotificationCompat.Builder builder) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Bitmap originalBitmap = BitmapFactory.decodeResource(EduApplication.getContext().getResources(), R.drawable.ic_notification);
                int tintColor = ContextCompat.getColor(EduApplication.getContext(), R.color.colorPrimary);
                Bitmap tintedBitmap = tintBitmap(originalBitmap, tintColor);
                builder.setSmallIcon(IconCompat.createWithBitmap(tintedBitmap));
            } else {
                builder.setSmallIcon(R.drawable.ic_notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The builder must always end up with a small icon, because the system rejects a
            // notification posted without one.
            builder.setSmallIcon(R.drawable.ic_notification);
        }
        builder.setAutoCancel(true);
        builder.setColorized(true);
        builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        builder.setColor(ContextCompat.getColor(EduApplication.getContext(), R.color.colorPrimary));
        builder.setLights(ContextCompat.getColor(EduApplication.getContext(), R.color.colorPrimary), 3000, 3000);
    }
    /**
     * SRC_IN keeps each source pixel's alpha and replaces its colour, so the icon's shape is
     * filled with the given colour. The result is a new ARGB_8888 bitmap of the same size. A null
     * bitmap throws at getWidth, and the caller's catch then falls back to the resource icon.
     */
    private static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

        Bitmap tintedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tintedBitmap);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return tintedBitmap;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            UserInfo userInfo = UserInfo.getInstance(this);
            // A stored user id or role id of 0 drops the message before any parsing or analytics.
            if (userInfo.getUserId() == 0 || userInfo.getRoleId() == 0) {
                return;
            }
            Map<String, String> dataMap = remoteMessage.getData();
            AppLog.log("" + dataMap.toString());
            // "type" is required. A missing or non-numeric value throws NumberFormatException,
            // which the catch at the end swallows, so the message is silently dropped.
            int type = Integer.parseInt(dataMap.get("type"));
            int alert = 1;// for notification
            // Only an "alert" of 2 changes the routing; an absent value keeps the default of 1.
            if(dataMap.get("alert") != null) {
                alert  = Integer.parseInt(dataMap.get("alert"));// for full screen alert
            }
            if(type==1000){ //Transport Broadcast
                // Broadcasts whose "user_id" equals the current user are skipped, so a sender does
                // not receive its own positions. Coordinates are passed on as raw strings. This
                // branch returns before analytics, so these messages are never logged.
                int busId = Integer.parseInt(dataMap.get("user_id"));
                if(userInfo.getUserId() != busId) {
                    Intent intent = new Intent("action_transport_tracking");
                    intent.putExtra("latitude", dataMap.get("lat"));
                    intent.putExtra("longitude", dataMap.get("lng"));
                    intent.putExtra("bearing", dataMap.get("bearing"));
                    intent.putExtra("speed", dataMap.get("speed"));
                    intent.putExtra("accuracy", dataMap.get("accuracy"));
                    intent.putExtra("time", dataMap.get("time"));
                    sendBroadcast(intent);
                }
                return;
            }
            // The full-screen path needs overlay permission on API 23 and above, where
            // canDrawOverlays exists. For example, alert=2 on API 30 without that permission falls
            // through to an ordinary notification.
            if (alert == 2 && (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this))) {
                String imagePath = dataMap.get("imgUrl");
                Intent intent = new Intent(this, FullScreenNotification.class);
                // NEW_TASK is required because the activity is started from a service context, not
                // from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String title = dataMap.get("title");
                intent.putExtra("sub_title", dataMap.get("sub_title"));
                intent.putExtra("title", title);
                intent.putExtra("type", type);
                // IMAGE_PATH is never null; it is an empty string when "imgUrl" is absent.
                intent.putExtra("IMAGE_PATH", imagePath != null ? imagePath : "");
                intent.putExtra("isNotification", true);
                if (dataMap.get("activity_id") != null)
                    intent.putExtra("activity_id", dataMap.get("activity_id"));
                startActivity(intent);
                // The full-screen path skips both the notification and the analytics event.
                return;
            }

            // Role 4 gets no notification of type 3
            if (userInfo.getRoleId() == 4) {
                if (type != 3) {
                    showNotification(dataMap, type);
                }
            } else {
                showNotification(dataMap, type);
            }
            // The event is logged for every message that reaches this point. This includes role 4
            // with type 3, which shows nothing, and type 22 when showNotification returns early.
            Bundle bundle = AnalyticDataUtils.getInstance(this).getAnalyticsBundle();
            bundle.putInt("type", type);
            if (dataMap.containsKey("activity_id"))
                bundle.putString("activity_id", dataMap.get("activity_id"));
            FirebaseAnalytics.getInstance(this).logEvent("ReceivedNotification", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        UserInfo userInfo = UserInfo.getInstance(this);
        // Only tokens longer than one character replace the stored device token.
        if (s.length() > 1) {
            AppLog.log("" + s);
            userInfo.setDeviceToken(s);
        }
    }

    /**
     * Type-specific side effects come first. Type 22 broadcasts feedback, with parsed
     * "feedbackData" when that data is valid JSON and without it otherwise, and stops here if the
     * app is in the foreground. Type 24 marks the app active and posts true to stateLiveData.
     * postValue is used because this runs off the main thread. Every other type increments the
     * stored notification count, so types 22 and 24 do not add to it.
     */
    private void showNotification(Map<String, String> dataMap, int type) {
        if (type == 22) {
            Intent intent = new Intent(FragEduChat.ACTION_FEEDBACK);
            if (dataMap.containsKey("feedbackData")) {
                try {
                    JSONObject feedbackObject = new JSONObject(dataMap.get("feedbackData"));
                    intent.putExtra("feedbackData", JSONParsing.parseFeedbackData(feedbackObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            sendBroadcast(intent);
            if (EduApplication.isAppForeground(this)) {
                return;
            }
        } else if (type == 24) {
            UserInfo.getInstance(this).setAppActive(true);
            EduApplication application = ((EduApplication) getApplicationContext());
            application.stateLiveData.postValue(true);
        } else {
            UserInfo info = UserInfo.getInstance(this);
            info.setNotificationCount(info.getNotificationCount() + 1);
        }
        String title = dataMap.get("title");
        String subTitle = dataMap.get("sub_title");
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when it is absent. Its name, description, sound and
        // vibration therefore come from whichever message first creates it. BirthdayReceiver
        // creates the same channel id, so its name can end up as "Happy Birthday ".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel("EduUpdates01") == null) {
                NotificationChannel channel = NotificationChannelFactory.create("EduUpdates01", title, NotificationManager.IMPORTANCE_HIGH);
                channel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});
                channel.setLightColor(ContextCompat.getColor(EduApplication.getContext(), R.color.colorPrimary));
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setLegacyStreamType(AudioManager.STREAM_NOTIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                channel.setDescription(subTitle);
                notificationManager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), "EduUpdates01")
                .setContentTitle(title)
                .setContentText(subTitle);

        Intent intent = new Intent(this, HomeScreen.class);
        intent.putExtra("type", type);
        intent.putExtra("isNotification", true);
        if (dataMap.get("activity_id") != null)
            intent.putExtra("activity_id", dataMap.get("activity_id"));
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so the latest
        // message's extras replace those of earlier ones.
        PendingIntent resultIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        applyNotificationStyle(notification);
        notification.setContentIntent(resultIntent);
        notification.setStyle(new NotificationCompat.BigTextStyle()
                .setBigContentTitle(dataMap.get("title"))
                .bigText(dataMap.get("sub_title")));
        // The builder-level sound applies only below API 26; from then on the channel's sound is
        // used.
        notification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // The fixed id 1000 makes each new notification replace the previous one, including a
        // birthday notification. After posting, a Notification model with a null last argument is
        // published to the application's LiveData.
        notificationManager.notify(1000, notification.build());
        ((EduApplication) this.getApplication()).getLiveData().postValue(new Notification(type, dataMap.get("title"), dataMap.get("sub_title"), null));
    }
}
