/*
 * Empty abstract class with no members; it cannot be instantiated.
 */
package com.bramebex.activities.taking_attendace;

public abstract class ReservedTypeB {}
