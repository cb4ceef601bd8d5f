/*
 * Empty abstract class declaring no members, so it cannot be instantiated.
 */
package com.bramebex.activities.taking_attendace;

public abstract class ReservedTypeD {}
