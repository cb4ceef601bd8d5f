/*
 * Offers a static no-op hook that ImageUtils calls before reading EXIF from a stream.
 */
package com.bramebex.utils;

public abstract class ExifPreparer {
    public static void prepare() {
    }
}
