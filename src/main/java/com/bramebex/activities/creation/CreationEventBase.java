/*
 * Empty abstract type with no members or behaviour; it serves only as a shared type.
 */
package com.bramebex.activities.creation;

public abstract class CreationEventBase {
}
