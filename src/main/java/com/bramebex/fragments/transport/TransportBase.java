/*
 * Declares an empty abstract base type with no members.
 */
package com.bramebex.fragments.transport;

public abstract class TransportBase {
}
