/*
 * Defines an enum with exactly two constants, LOCAL then SERVER.
 */
package com.bramebex.constants;

public enum SourceType {
        LOCAL, SERVER
    }
