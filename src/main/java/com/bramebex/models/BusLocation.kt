/*
 * Pairs a creation timestamp string with an Android Location fix.
 */
package com.bramebex.models

import android.location.Location

import com.google.errorprone.annotations.Keep

@Keep
data class BusLocation(val created: String, val location: Location)
