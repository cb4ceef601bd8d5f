/*
 * Abstract class with an empty body; it cannot be instantiated directly.
 */
package com.bramebex.activities.taking_attendace;

public abstract class ReservedTypeE {}
