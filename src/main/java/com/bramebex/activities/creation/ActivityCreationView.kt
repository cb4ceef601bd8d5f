/*
 * Screen contract that exposes a mutable media list and takes a full refresh or a single-media
 * update.
 */
package com.bramebex.activities.creation

import com.bramebex.models.LogMedia

interface ActivityCreationView {
    val mediaList: ArrayList<LogMedia>

    fun updateView()

    fun onMediaUpdated(logMedia: LogMedia)



}
