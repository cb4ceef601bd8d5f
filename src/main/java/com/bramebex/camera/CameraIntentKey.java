/*
 * Empty class in the camera package, with no fields or methods.
 */
package com.bramebex.camera;

public class CameraIntentKey {}
