/*
 * Checked exception type that adds nothing beyond the default constructor.
 */
package com.bramebex.utils;

public class ESchoolException extends Exception {
}
