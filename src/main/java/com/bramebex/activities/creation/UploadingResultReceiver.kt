/*
 * Broadcast receiver that passes every Intent it receives, unchanged, to the
 * UploadingResultListener given at construction. It does no filtering or parsing itself, so the
 * listener must check the Intent's contents.
 */
package com.bramebex.activities.creation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class UploadingResultReceiver(uploadingListener: UploadingResultListener) : BroadcastReceiver() {

    private val listener = uploadingListener

    override fun onReceive(context: Context, intent: Intent) {
        listener.onUploadResult(intent)
    }

    companion object
}
