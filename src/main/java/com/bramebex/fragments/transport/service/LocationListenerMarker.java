/*
 * Declares an empty abstract class with no fields, methods or behavior.
 */
package com.bramebex.fragments.transport.service;

public abstract class LocationListenerMarker {
}
