/*
 * Pairs an integer request code with an optional, nullable result listener.
 */
package com.bramebex.activities

data class LaunchActivity(
    val requestCode: Int,
    val resultListener: ActivityResultListener?
)
