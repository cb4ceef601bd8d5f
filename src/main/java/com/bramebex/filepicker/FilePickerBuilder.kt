package com.bramebex.filepicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.bramebex.filepicker.models.FileType

/**
 * Setters write to PickerManager.instance. Only picker type and selected photos travel in this
 * builder's intent extras.
 */
class FilePickerBuilder
{
    private val extras = Bundle()

    // Instances come only from create().
    private constructor()

    private fun startPickerForActivity(context: Activity, requestCode: Int)
    {
        val intent = Intent(context, FilePickerActivity::class.java)
        intent.putExtras(extras)
        context.startActivityForResult(intent, requestCode)
    }

    private fun startPickerForFragment(context: Fragment, requestCode: Int)
    {
        // Returns without launching when the fragment is not attached.
        if (context.getContext() == null) return
        val intent = Intent(context.getActivity(), FilePickerActivity::class.java)
        intent.putExtras(extras)
        // The result reaches this fragment's onActivityResult with the given request code.
        context.startActivityForResult(intent, requestCode)
    }

    fun addFileType(title: String, extensions: Array<String>, drawable: Int): FilePickerBuilder
    {
        // Each call appends another file type to the shared settings.
        PickerManager.instance.addFileType(FileType(title, extensions, drawable))
        return this
    }

    fun setFolderMode(status: Boolean): FilePickerBuilder
    {
        PickerManager.instance.folderMode = status
        return this
    }

    /**
     * Is video files enabled ?
     *
     * @param status To enable/disable video selection
     */
    fun setVideosEnabled(status: Boolean): FilePickerBuilder
    {
        PickerManager.instance.videosEnabled = status
        return this
    }

    /**
     * Is image files enabled ?
     *
     * @param status To enable/disable image selection
     */
    fun setImagesEnabled(status: Boolean): FilePickerBuilder
    {
        PickerManager.instance.imagesEnabled = status
        return this
    }

    /**
     * Is docs files enabled ?
     *
     * @param status To enable/disable docs selection
     */
    fun setDocsEnabled(status: Boolean): FilePickerBuilder
    {
        PickerManager.instance.docsEnabled = status
        return this
    }

    /**
     * Launch picker to select documents
     */
    fun pickDocuments(context: Activity)
    {
        // Picker type 18 with fixed request code 234; match 234 when reading the result.
        extras.putInt("EXTRA_PICKER_TYPE", 18)
        startPickerForActivity(context, 234)
    }

    /**
     * Launch picker to select documents
     */
    fun pickDocumentsFromFragment(context: Fragment)
    {
        extras.putInt("EXTRA_PICKER_TYPE", 18)
        startPickerForFragment(context, 234)
    }

    /**
     * Launch picker to select media (Photos and Videos)
     */
    fun pickMedia(context: Activity)
    {
        // Picker type 17 with fixed request code 233; use pickMediaForResult for another code.
        extras.putInt("EXTRA_PICKER_TYPE", 17)
        startPickerForActivity(context, 233)
    }

    fun pickMediaForResult(context: Activity, requestCode: Int)
    {
        // Same picker type as pickMedia, but the caller chooses the request code.
        extras.putInt("EXTRA_PICKER_TYPE", 17)
        startPickerForActivity(context, requestCode)
    }

    fun pickMediaFromFragment(context: Fragment)
    {
        extras.putInt("EXTRA_PICKER_TYPE", 17)
        startPickerForFragment(context, 233)
    }


    fun setMaxCount(maxCount: Int): FilePickerBuilder
    {
        PickerManager.instance.maxCount = maxCount
        return this
    }

    fun setSelectedPhotos(selectedPhotos: ArrayList<out Parcelable?>): FilePickerBuilder
    {
        // Sent to the picker in the intent under the SELECTED_PHOTOS key.
        extras.putParcelableArrayList("SELECTED_PHOTOS", selectedPhotos)
        return this
    }

    /**
     * Is multi-selection enabled ?
     *
     * @param status To enable/disable multi-selection functionality
     */
    fun setMultiSelect(status: Boolean): FilePickerBuilder
    {
        PickerManager.instance.multiSelect = status
        return this
    }

    /**
     * Are hidden files/folders enabled ?
     *
     * @param status To Show/Hide hidden entries
     */
    fun setShowHidden(status: Boolean): FilePickerBuilder
    {
        PickerManager.instance.showHidden = status
        return this
    }

    companion object
    {
        /**
         * Creates a new instance of the file picker builder
         *
         * @return [com.bramebex.filepicker.FilePickerBuilder] This method returns the instance of the builder
         */
        @JvmStatic
        fun create(): FilePickerBuilder
        {
            // Each builder starts with empty extras, but shared PickerManager settings carry over.
            return FilePickerBuilder()
        }
    }
}
