/*
 * Pairs a name with a PtmData list; neither may be null.
 */
package com.bramebex.datalayer.model

import androidx.annotation.Keep
import java.util.ArrayList

@Keep
data class PtmTab(
    val list:ArrayList<PtmData>,
    val name:String
)
