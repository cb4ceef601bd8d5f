/*
 * Reads, saves and deletes one user's notifications, kept in a Paper book named from the user id,
 * through the single instance from getInstance3. getNotifications reads every key newest-first and
 * sets each model's title to its key. It deletes entries that cannot be read, and removeDuplicates
 * then drops repeats from both the list and storage, so reading also prunes the store.
 * saveNotification and deleteNotification key entries by title, the key that getNotifications
 * fills in.
 */
package com.bramebex.fragments.notification.vm

import com.bramebex.common.EduApplication
import com.bramebex.fragments.notification.NotificationModel
import com.bramebex.preferences.UserInfo
import com.bramebex.utils.PaperUtils
import com.bramebex.utils.TimeUtils
import io.paperdb.Paper
import io.paperdb.PaperDbException
import java.util.Collections

/**
 * Singleton (NotificationRepository)
 */
class NotificationRepository private constructor() {

    init {
        // The constructor fails once an instance exists; getInstance3 checks for null before
        // calling it.
        if (instance != null) {
            throw RuntimeException("Use getInstance() method to get the single instance of this class.")
        }
    }

    /**
     * Removes duplicate notifications from the list and deletes them from storage.
     */
    private fun removeDuplicates(
        dataList: ArrayList<NotificationModel>,
        userInfo: UserInfo
    ): ArrayList<NotificationModel> {
        // The first copy seen is kept; since getNotifications passes keys newest-first, the newest
        // survives and older repeats are deleted.
        val distinctList = ArrayList<NotificationModel>()
        for (model in dataList) {
            var found = false
            for (pos in distinctList) {
                //removing if they are sent at same time and has same sub_title and type
                if (TimeUtils.formatTimestamp(model.message)
                        .equals(TimeUtils.formatTimestamp(pos.message)) && pos.data.containsKey(
                        "sub_title"
                    ) && model.data.containsKey("sub_title") && pos.data["sub_title"] == model.data["sub_title"] && pos.data.containsKey(
                        "type"
                    ) && model.data.containsKey("type") && pos.data["type"]!!.toString().toInt() == model.data["type"]!!.toString().toInt()
                ) {
                    found = true
                    // Deletes by title, which getNotifications set to the storage key. Example:
                    // two entries with type "5", the same sub_title and timestamps that format
                    // alike; the second one is removed.
                    deleteNotification(model.title, userInfo)
                }
            }
            if (!found) {
                distinctList.add(model)
            }
        }
        return distinctList
    }

    fun deleteNotification(key: String, userInfo: UserInfo) {
        Paper.book(PaperUtils.getNotificationBook(userInfo.userId)).delete(key)
    }

    suspend fun saveNotification(model: NotificationModel, userInfo: UserInfo?) {
        // The model's title is the storage key, and the !! throws if it is unset.
        Paper.book(PaperUtils.getNotificationBook(userInfo!!.userId)).write(model.title!!, model)
    }

    fun getNotifications(): ArrayList<NotificationModel> {
        val list = ArrayList<NotificationModel>()
        return try {
            val userInfo = UserInfo.getInstance(EduApplication.getContext())
            // Keys are sorted as strings in descending order; millisecond keys of equal length
            // therefore come newest first.
            for (key in Paper.book(PaperUtils.getNotificationBook(userInfo.userId)).allKeys.also {
                Collections.sort(it, Collections.reverseOrder())
            }) {
                try {
                    val model =
                        Paper.book(PaperUtils.getNotificationBook(userInfo.userId)).read<NotificationModel>(key)
                    model?.title = key
                    model?.let { list.add(it) }
                } catch (exception: PaperDbException) {
                    Paper.book(PaperUtils.getNotificationBook(userInfo.userId)).delete(key)
                }
            }
            removeDuplicates(list, userInfo!!)
        } catch (exception: Exception) {
            exception.printStackTrace()
            // On any other failure the models read so far are returned without removing
            // duplicates.
            list
        }
    }

    companion object {

        /**
         * Volatile, so a thread checking outside the lock sees a fully built instance.
         */
        @Volatile
        private var instance: NotificationRepository? = null

        fun getInstance3(): NotificationRepository? {

            // Double-checked locking: the lock is taken only while no instance exists, and the
            // second check stops two threads from both creating one.
            if (instance == null) {
                synchronized(NotificationRepository::class.java) {
                    if (instance == null) {
                        instance = NotificationRepository()
                    }
                }
            }
            return instance
        }
    }


}
