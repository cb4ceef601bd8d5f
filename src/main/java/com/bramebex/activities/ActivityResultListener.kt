/*
 * Declares one callback that receives an androidx ActivityResult.
 */
package com.bramebex.activities

import androidx.activity.result.ActivityResult

interface ActivityResultListener {
    fun onResult(result: ActivityResult)
}
