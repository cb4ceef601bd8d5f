/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.bramebex.player;

public abstract class PlayerBaseOne {}
