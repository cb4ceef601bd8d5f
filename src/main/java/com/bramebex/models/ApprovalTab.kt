package com.bramebex.models

import androidx.annotation.Keep

/**
 * Data class for approval tabs.
 */
@Keep
data class ApprovalTab(val id: Int, val name: String)
