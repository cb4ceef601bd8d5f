/*
 * A plain id-and-name pair whose text form is its name.
 */
package com.bramebex.models;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class Session {

    public int id;
    public String name;

    public Session() {
    }

    @NonNull
    @Override
    public String toString() {
        // Concatenating with "" turns a null name into the text "null" rather than returning null.
        return "" + name;
    }
}
