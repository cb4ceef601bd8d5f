/*
 * Abstract class with no members for the fab menu types.
 */
package com.bramebex.customViews.fabmenu;

public abstract class FabMenuBase {
}
