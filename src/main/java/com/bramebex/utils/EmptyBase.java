/*
 * Declares an abstract class with no members, so it carries no state or behavior.
 */
package com.bramebex.utils;

public abstract class EmptyBase {
}
