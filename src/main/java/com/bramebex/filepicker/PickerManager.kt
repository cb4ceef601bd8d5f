/*
 * One process-wide instance holds mutable settings with no reset here, so values set for one
 * picker carry over to the next; fileTypes only grows through addFileType.
 */
package com.bramebex.filepicker

import android.content.pm.ActivityInfo
import com.bramebex.filepicker.models.FileType

/**
 * The picker settings shared by
 * FilePickerBuilder (which sets them) and FilePickerActivity (which reads them).
 */
class PickerManager private constructor()
{
    var maxCount = 1
    var multiSelect = false
    var folderMode = false
    var showHidden = false
    var imagesEnabled = true
    var videosEnabled = true
    var docsEnabled = true
    var orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    val fileTypes = ArrayList<FileType>()

    fun addFileType(fileType: FileType)
    {
        fileTypes.add(fileType)
    }

    companion object
    {
        val instance = PickerManager()
    }
}
