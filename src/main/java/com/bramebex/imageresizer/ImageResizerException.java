/*
 * Declares a checked exception type with no fields, constructors or methods of its own.
 */
package com.bramebex.imageresizer;

public class ImageResizerException extends Exception {
}
