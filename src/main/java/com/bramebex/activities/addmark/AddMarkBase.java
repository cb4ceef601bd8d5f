/*
 * Empty abstract base type with no members; nothing extends it here.
 */
package com.bramebex.activities.addmark;

public abstract class AddMarkBase {
}
