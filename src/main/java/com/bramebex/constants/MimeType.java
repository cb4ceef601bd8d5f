/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.bramebex.constants;

public class MimeType {
}
