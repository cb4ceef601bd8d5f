/*
 * Empty abstract class without members; it cannot be instantiated on its own.
 */
package com.bramebex.activities.taking_attendace;

public abstract class ReservedTypeF {}
