/*
 * Picks a path by Uri scheme, and for content Uris queries the single DATA column. A null cursor,
 * empty cursor, missing column or any thrown exception all give null.
 */
package com.bramebex.filepicker.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * The file path behind a picked Uri, for
 * storage without scoped access. A file Uri gives its path; a MediaStore content Uri gives its
 * DATA column; anything else gives null.
 */
object ContentUriUtils
{
    fun getFilePath(context: Context, uri: Uri): String?
    {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path
        if (ContentResolver.SCHEME_CONTENT != uri.scheme) return null
        @Suppress("DEPRECATION")
        val column = MediaStore.MediaColumns.DATA
        return try
        {
            context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(column)
                // An index below zero means the provider returned no DATA column.
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            null
        }
    }
}
