/*
 * Abstract class with no fields or methods; it cannot be instantiated.
 */
package com.bramebex.activities.taking_attendace;

public abstract class ReservedTypeC {}
