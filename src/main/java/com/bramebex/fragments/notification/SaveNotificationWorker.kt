/*
 * Stores a received notification for the logged-in user. doWork turns the input back into a string
 * map. It skips the notification when there is no user or role, no type, or type 22 or 1000;
 * otherwise saveNotification writes it to the user's Paper book. Every path returns success, so
 * WorkManager never retries.
 */
package com.bramebex.fragments.notification

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.bramebex.common.EduApplication
import com.bramebex.preferences.UserInfo
import com.bramebex.utils.PaperUtils
import io.paperdb.Paper

class SaveNotificationWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    private fun saveNotification(userInfo: UserInfo?, data: HashMap<String, String>?) {
        if (userInfo!!.userId != 0) {
            val notificationModel = NotificationModel()
            notificationModel.data = data
            // The arrival time in milliseconds is kept as message; NotificationRepository compares
            // formatted message values to find duplicates.
            notificationModel.message = System.currentTimeMillis().toString()
            Paper.book(PaperUtils.getNotificationBook(userInfo.userId))
                .write(System.currentTimeMillis().toString(), notificationModel)
        }
    }

    override fun doWork(): Result {
        return try {
            val data: HashMap<String, String> = java.util.HashMap()
            for (key in inputData.keyValueMap.keys) {
                // The cast holds because NotificationReceiver writes only strings; any other value
                // throws and is caught below.
                data[key] = inputData.keyValueMap[key] as String
            }

            val userInfo: UserInfo = UserInfo.getInstance(EduApplication.getContext())
            // A non-numeric type throws NumberFormatException, so the notification is dropped.
            val type = data["type"]?.toInt()

            if (userInfo.userId == 0 || userInfo.roleId == 0 || type == null || type in listOf(22,1000)) {
                return Result.success()
            }

            saveNotification(userInfo, data)
            return Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            return Result.success()
        }
    }
}
