/*
 * Declares an empty interface with no constants and no methods.
 */
package com.bramebex.networkOperations;

public interface ApiUrls {
}
