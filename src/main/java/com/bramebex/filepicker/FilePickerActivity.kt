/*
 * Builds two parallel lists, uris and names, from MediaStore queries sorted newest first. It shows
 * the names in a multiple-choice ListView and returns the uris at the checked positions.
 * onPickerReady runs the queries and sets up listView, so the Done item depends on it having run.
 * Selection lives only in the ListView's checked positions, which index into uris. All settings
 * are read from the shared PickerManager instance.
 */
package com.bramebex.filepicker

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.ListView
import com.bramebex.R

/**
 * Lists the device's media (picker type 17:
 * images and/or videos) or documents (type 18: files whose names end in a registered FileType
 * extension) from MediaStore. Done returns the checked Uris under SELECTED_PHOTOS (media) or
 * SELECTED_DOCS (documents); at most PickerManager.maxCount can be checked.
 */
class FilePickerActivity : BaseFilePickerActivity()
{
    private val uris = ArrayList<Uri>()
    private val names = ArrayList<String>()
    private lateinit var listView: ListView
    /**
     * 18 selects documents; 17 or any other value is handled as media.
     */
    private var pickerType = 17

    override fun onCreate(savedInstanceState: Bundle?)
    {
        initLayout(savedInstanceState, R.layout.activity_file_picker)
    }

    override fun onPickerReady()
    {
        pickerType = intent.getIntExtra("EXTRA_PICKER_TYPE", 17)
        val manager = PickerManager.instance
        if (pickerType == 18)
        {
            supportActionBar?.title = "Select a document"
            loadDocuments(manager)
        }
        else
        {
            supportActionBar?.title = "Select media"
            // With both enabled, all images come first and then all videos, each block newest
            // first. With neither enabled the list stays empty.
            if (manager.imagesEnabled) loadMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            if (manager.videosEnabled) loadMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        }
        // Set up after loading, so the adapter is built over the filled names list.
        listView = findViewById<ListView>(android.R.id.list)!!
        listView.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, names)
        val selected = intent.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
        // Pre-checks the uris passed in under SELECTED_PHOTOS, document mode included. A uri not
        // in the loaded list gives indexOf -1 and is skipped.
        selected?.forEach { uri -> uris.indexOf(uri).takeIf { it >= 0 }?.let { listView.setItemChecked(it, true) } }
        // Without multiSelect the cap is 1, so tapping a second row while one is checked leaves
        // that second row unchecked.
        val maxCount = if (manager.multiSelect) manager.maxCount else 1
        listView.setOnItemClickListener { _, _, position, _ ->
            if (listView.isItemChecked(position) && listView.checkedItemCount > maxCount)
            {
                // Undoes the tap that pushed the count over the cap: with maxCount 3 and three
                // checked, a fourth tap leaves its row unchecked.
                listView.setItemChecked(position, false)
            }
        }
    }

    private fun loadMedia(collection: Uri)
    {
        val projection = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME)
        contentResolver.query(collection, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")?.use { cursor ->
            while (cursor.moveToNext())
            {
                // Rows with no display name are skipped.
                val name = cursor.getString(1) ?: continue
                if (!PickerManager.instance.showHidden && name.startsWith(".")) continue
                // uris and names are always appended together, so a list position names the same
                // item in both.
                uris.add(ContentUris.withAppendedId(collection, cursor.getLong(0)))
                names.add(name)
            }
        }
    }

    private fun loadDocuments(manager: PickerManager)
    {
        // This collection covers all external files, so the filtering below is by name only.
        val collection = MediaStore.Files.getContentUri("external")
        val projection = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME)
        // Extensions from every registered FileType. With none registered, every file is skipped.
        val extensions = manager.fileTypes.flatMap { it.extensions.asList() }
        contentResolver.query(collection, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")?.use { cursor ->
            while (cursor.moveToNext())
            {
                val name = cursor.getString(1) ?: continue
                if (!manager.showHidden && name.startsWith(".")) continue
                // Case-insensitive suffix match, so "Report.PDF" matches ".pdf".
                if (extensions.none { name.endsWith(it, ignoreCase = true) }) continue
                uris.add(ContentUris.withAppendedId(collection, cursor.getLong(0)))
                names.add(name)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "Done").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        // The Up button cancels with no result data.
        if (item.itemId == android.R.id.home)
        {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return true
        }
        if (item.itemId == Menu.FIRST)
        {
            val picked = ArrayList<Uri>()
            // checkedItemPositions keeps rows that were unchecked too, with value false, so only
            // true entries are taken.
            val checked = listView.checkedItemPositions
            for (i in 0 until checked.size())
            {
                if (checked.valueAt(i)) picked.add(uris[checked.keyAt(i)])
            }
            // The result key follows the picker type: documents go under SELECTED_DOCS, everything
            // else under SELECTED_PHOTOS.
            val key = if (pickerType == 18) "SELECTED_DOCS" else "SELECTED_PHOTOS"
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(key, picked))
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
