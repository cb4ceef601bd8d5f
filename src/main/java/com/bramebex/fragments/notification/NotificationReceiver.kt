/*
 * Turns an incoming broadcast's extras into a string map and enqueues a one-time
 * SaveNotificationWorker with that map as input, so storing happens in the background. A broadcast
 * without extras does nothing.
 */
package com.bramebex.fragments.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.bramebex.common.EduApplication

class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        intent?.extras?.let {
            val data: java.util.HashMap<String, String> = java.util.HashMap()
            it.keySet().forEach { key ->
                data[key] = it.get(key).toString()
            }
            val builder: OneTimeWorkRequest.Builder =
                OneTimeWorkRequest.Builder(SaveNotificationWorker::class.java)
            val inputData: Data.Builder = Data.Builder()
            inputData.putAll(data as Map<String, Any>)
            // Save our data blob in builder.
            builder.setInputData(inputData.build())

            // Uses the application context rather than the receiver's.
            WorkManager.getInstance(EduApplication.getContext())
                .enqueue(builder.build())
        }
    }
}
