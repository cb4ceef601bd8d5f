/*
 * Builds StaticLayout instances the same way across Android versions. Fields collected by the
 * Builder feed build2, which uses StaticLayout.Builder on API 23 and up. Below that it uses the
 * older constructor, which has no max-lines parameter. When the first layout has more lines than
 * maxLines, build2 builds a second layout from shortened text, either cut at the last allowed line
 * or ending in an ellipsis.
 */
package com.bramebex.customViews.internal

import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import androidx.annotation.Keep

@Keep
internal class StaticLayoutCompat() {

    /**
     * The setters return this builder for chaining. build2 reads whatever values the fields hold
     * when it is called.
     */
    internal class Builder {
        private val text: CharSequence
        private val start: Int
        private val end: Int
        private val paint: TextPaint
        /**
         * Null means no ellipsis; on the legacy path it also picks plain truncation over
         * ellipsizing.
         */
        private var ellipsizeAt: TextUtils.TruncateAt? = null
        private val width: Int
        private var alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL
        private var spacingAdd: Float = 0.toFloat()
        private var spacingMult: Float = 1.toFloat()
        private var includePad: Boolean = false
        /**
         * Starts equal to width via the constructor.
         */
        private var ellipsizedWidth: Int = 0
        /**
         * MAX_VALUE acts as no line limit, since no real lineCount can exceed it.
         */
        private var maxLines = Integer.MAX_VALUE

        /**
         * Covers the whole text: start 0, end text.length.
         */
        constructor(text: CharSequence, paint: TextPaint, width: Int) : this(
            text,
            0,
            text.length,
            paint,
            width
        )

        constructor(
            text: CharSequence, start: Int, end: Int,
            paint: TextPaint, width: Int
        ) {
            // Overrides the false field default, so padding is on unless setIncludePad2 turns it
            // off.
            includePad = true
            this.text = text
            this.start = start
            this.end = end
            this.paint = paint
            this.width = width
            this.ellipsizedWidth = width
        }

        fun setIncludePad2(includepad: Boolean): Builder {
            this.includePad = includepad
            return this
        }

        /**
         * Arguments are additive spacing first, then multiplier.
         */
        fun setLineSpacing2(spacingAdd: Float, spacingMult: Float): Builder {
            this.spacingAdd = spacingAdd
            this.spacingMult = spacingMult
            return this
        }

        @Suppress("DEPRECATION")
        fun build2(): StaticLayout {
            // StaticLayout.Builder exists from API 23 (M) and applies maxLines itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return StaticLayout.Builder.obtain(text, start, end, paint, width)
                    .setAlignment(alignment)
                    .setLineSpacing(spacingAdd, spacingMult)
                    .setIncludePad(includePad)
                    .setEllipsize(ellipsizeAt)
                    .setEllipsizedWidth(ellipsizedWidth)
                    .setMaxLines(maxLines)
                    .build()
            } else {
                // The legacy constructor takes spacingMult before spacingAdd, the reverse of
                // setLineSpacing2's argument order.
                var staticLayout = StaticLayout(
                    text,
                    start,
                    end,
                    paint,
                    width,
                    alignment,
                    spacingMult,
                    spacingAdd,
                    includePad,
                    ellipsizeAt,
                    ellipsizedWidth
                )
                // Only runs when the unrestricted layout overflows. For example, maxLines 2 with 5
                // laid-out lines triggers a rebuild.
                if (staticLayout.lineCount > maxLines) {
                    if (ellipsizeAt == null) {
                        val lineEndOffset = staticLayout.getLineVisibleEnd(maxLines - 1)
                        // Everything after the last allowed line is dropped, with no ellipsis. The
                        // rebuilt layout uses offsets 0 to visibleText.length.
                        val visibleText = text.subSequence(start, lineEndOffset)
                        staticLayout = StaticLayout(
                            visibleText,
                            0,
                            visibleText.length,
                            paint,
                            width,
                            alignment,
                            spacingMult,
                            spacingAdd,
                            includePad,
                            ellipsizeAt,
                            ellipsizedWidth
                        )
                    } else {
                        // Keep the lines before the last allowed one and ellipsize the rest
                        val lineStart = staticLayout.getLineStart(maxLines - 1)
                        // Text from the start of the last allowed line onward is shortened to fit
                        // one width, with the mark placed by ellipsizeAt.
                        val ellipsize = TextUtils.ellipsize(
                            text.subSequence(
                                lineStart,
                                text.length
                            ), paint, width.toFloat(), ellipsizeAt
                        ).toString()
                        // The kept lines plus the shortened tail give at most maxLines lines.
                        // toString turns both parts into plain Strings, so any spans are lost.
                        val ellipsizedText = text.subSequence(start, lineStart).toString() + ellipsize
                        staticLayout = StaticLayout(
                            ellipsizedText,
                            0,
                            ellipsizedText.length,
                            paint,
                            width,
                            alignment,
                            spacingMult,
                            spacingAdd,
                            includePad,
                            ellipsizeAt,
                            ellipsizedWidth
                        )
                    }
                }
                // On the legacy path this is either the first layout or its shortened rebuild.
                return staticLayout
            }
        }
    }
}
