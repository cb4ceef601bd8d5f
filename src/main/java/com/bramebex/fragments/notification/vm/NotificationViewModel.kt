/*
 * Holds the notification list for a screen and sends read flags back through
 * NotificationRepository. loadNotificationList fetches on the IO dispatcher and publishes through
 * the LiveData from getNotificationList. Marking calls also run on IO in viewModelScope, and every
 * save goes through sendReadStatus.
 */
package com.bramebex.fragments.notification.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bramebex.common.EduApplication
import com.bramebex.fragments.notification.NotificationModel
import com.bramebex.preferences.UserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NotificationViewModel : ViewModel() {
    private val notificationList = MutableLiveData<ArrayList<NotificationModel>?>()

    fun getNotificationList(): LiveData<ArrayList<NotificationModel>?> {
        return notificationList
    }

    fun loadNotificationList() {
        viewModelScope.launch(Dispatchers.IO) {
            val repository: NotificationRepository? = NotificationRepository.getInstance3()
            // postValue is needed because this runs off the main thread; a null repository
            // publishes null, so observers must handle it.
            notificationList.postValue(repository?.getNotifications())
        }
    }

    fun markAsRead(notificationModel: NotificationModel) {
        viewModelScope.launch(Dispatchers.IO) {
            // Unlike marksAllAsRead, this leaves isRead untouched and saves the model as the
            // caller passed it.
            sendReadStatus(notificationModel)
        }
    }

    fun marksAllAsRead(list: java.util.ArrayList<NotificationModel>) {
        viewModelScope.launch(Dispatchers.IO) {
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val notify = iterator.next()
                // The flag is changed on the caller's own objects, each saved in turn.
                notify.isRead = true
                sendReadStatus(notify)
            }
        }
    }

    private suspend fun sendReadStatus(qa: NotificationModel) {
        val repository: NotificationRepository? = NotificationRepository.getInstance3()
        // Nothing is saved when getInstance3 returns null.
        repository?.saveNotification(qa, UserInfo.getInstance(EduApplication.getContext()))
    }
}
