/*
 * Logging hook whose log method ignores its text, so calls print nothing.
 */
package com.bramebex.utils;

public class AppLog {

    public static void log(String text) {
    }
}
