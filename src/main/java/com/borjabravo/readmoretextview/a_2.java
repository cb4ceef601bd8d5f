/*
 * Declares an empty abstract class that has no members or behavior.
 */
package com.borjabravo.readmoretextview;

public abstract class a_2 {
}
