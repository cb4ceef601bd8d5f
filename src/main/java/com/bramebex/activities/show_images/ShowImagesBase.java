/*
 * Empty abstract class that declares no fields, methods or state.
 */
package com.bramebex.activities.show_images;

public abstract class ShowImagesBase {
}
