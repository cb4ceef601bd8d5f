/*
 * Stand-in for material-dialogs 0.9 (com.afollestad.materialdialogs), written for this project:
 * the dialog buttons.
 */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
