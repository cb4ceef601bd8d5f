package com.bramebex.filepicker.models

/**
 * A document kind the picker lists, by file
 * extension (for example ".mp3"), with its title and icon.
 */
class FileType(val title: String, val extensions: Array<String>, val drawable: Int)
