/*
 * Callback contract that hands a received upload-result Intent to whoever implements it.
 */
package com.bramebex.activities.creation

import android.content.Intent

interface UploadingResultListener {

    fun onUploadResult(intent:Intent)
}
