/*
 * Names the editing tools that EditingToolsAdapter can pass to its listener.
 */
package com.bramebex.image_editing.tools;

public enum ToolType {

    BRUSH,
    TEXT,
    ERASER,
    FILTER,
    EMOJI,
    STICKER
}
