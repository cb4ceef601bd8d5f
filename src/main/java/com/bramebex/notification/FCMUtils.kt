/*
 * Subscribes and unsubscribes this device to Firebase Cloud Messaging topics, always sending the
 * topic name upper-cased, and logs whether each asynchronous request succeeded once its Task
 * completes.
 */
package com.bramebex.notification

import com.bramebex.utils.AppLog
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

object FCMUtils
{
    @JvmStatic
    fun subscribeToTopic(topic: String) {
        // Returns at once, and the result arrives later in onSubscribeComplete. A topic "news" is
        // subscribed as "NEWS", so callers may pass any case.
        FirebaseMessaging.getInstance()
            .subscribeToTopic(topic.uppercase())
            .addOnCompleteListener { task: Task<Void?> ->
                onSubscribeComplete(
                    task
                )
            }
    }

    @JvmStatic
    private fun onSubscribeComplete(task: Task<Void?>) {
        if (task.isSuccessful) {
            AppLog.log("Subscribed to topic successfully")
        } else {
            AppLog.log("Failed to subscribe to topic" + task.exception)
        }
    }

    @JvmStatic
    fun unsubscribeFromTopic(topic: String) {
        // A blank topic makes no request and logs nothing; subscribeToTopic has no such check.
        if (topic.isBlank()) return
        FirebaseMessaging.getInstance()
            .unsubscribeFromTopic(topic.uppercase())
            .addOnCompleteListener { task: Task<Void?> ->
                onUnsubscribeComplete(
                    task
                )
            }
    }

    @JvmStatic
    private fun onUnsubscribeComplete(task: Task<Void?>) {
        if (task.isSuccessful) {
            AppLog.log("Unsubscribed to topic successfully")
        } else {
            AppLog.log("Failed to unsubscribe to topic" + task.exception)
        }
    }
}
