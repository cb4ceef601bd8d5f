/*
 * Builds an ExifInterface from an already open stream, a constructor the framework offers from API
 * 24 onward.
 */
package com.bramebex.utils;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public abstract class ExifStreamHelper {
    public static ExifInterface createFromStream(InputStream in) throws IOException {
        return new ExifInterface(in);
    }
}
