/*
 * Declares the ImageCrop class, which has no fields or methods.
 */
package com.bramebex.imageresizer_operations;

public class ImageCrop {
}
