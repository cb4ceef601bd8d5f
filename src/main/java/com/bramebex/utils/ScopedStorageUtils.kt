package com.bramebex.utils

import android.content.ContentResolver
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import com.bramebex.models.LogMedia
import java.io.File
import java.io.InputStream

/*
 * Helpers for files that are either plain paths
 * or content URIs (scoped storage, Android 10 and up).
 */

/** Scoped storage applies from Android 10 (Q) on. */
fun isScopedStorage(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

fun isContentUri(path: String?): Boolean = path != null && path.startsWith(ContentResolver.SCHEME_CONTENT + "://")

/** A plain file that exists, or a content URI the resolver can open. */
fun fileExists(path: String?, contentResolver: ContentResolver): Boolean {
    if (path.isNullOrEmpty()) return false
    if (!isContentUri(path)) return File(path).exists()
    return try {
        contentResolver.openInputStream(Uri.parse(path))?.use { true } ?: false
    } catch (e: Exception) {
        false
    }
}

/** A content URI (not a plain file path) that the resolver can open. */
fun String.isScopedStoragePath(contentResolver: ContentResolver): Boolean =
    isContentUri(this) && fileExists(this, contentResolver)

/** Reads the whole stream and closes it. */
fun readBytes(inputStream: InputStream?): ByteArray? = inputStream?.use { it.readBytes() }

/** A LogMedia for a picked URI, with name, size, mime type and media type from the resolver; null if it can't be read. */
fun getLogMedia(uri: Uri, contentResolver: ContentResolver): LogMedia? {
    return try {
        var name: String? = null
        var size = 0L
        contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                if (nameIndex >= 0) name = cursor.getString(nameIndex)
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) size = cursor.getLong(sizeIndex)
            }
        }
        if (name.isNullOrEmpty()) name = FileUtils.getFileName(uri.toString())
        val extension = FileUtils.getFileExtension(name)
        val media = LogMedia()
        // a file URI (the photo editor's, the camera's) keeps its plain path, which fileExists and the upload read
        media.path = if (uri.scheme == ContentResolver.SCHEME_FILE) uri.path else uri.toString()
        media.name = name
        media.extension = extension
        media.mimeType = contentResolver.getType(uri) ?: FileUtils.getMimeType(extension) ?: ""
        media.mediaType = FileUtils.getMediaType(extension)
        media.fileSize = size
        media
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
