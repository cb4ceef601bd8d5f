/*
 * Declares an empty interface with no constants or methods of its own.
 */
package com.bramebex.constants;

public interface ActivityType {
}
