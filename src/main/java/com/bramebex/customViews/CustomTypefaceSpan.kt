/*
 * Text span that measures and draws covered text with a Typeface object given at construction,
 * instead of the family name TypefaceSpan normally takes.
 */
package com.bramebex.customViews

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(newType: Typeface) : TypefaceSpan("") {
    private val typeface: Typeface = newType

    private fun applyTypefaceStyle(paint: Paint, tf: Typeface) {
        val oldStyle = paint.typeface?.style ?: 0
        // These are style bits the old paint had that tf lacks. For example, old BOLD_ITALIC (3)
        // and tf ITALIC (2) gives 3 and inv(2) = 1, so only bold is faked.
        val toAdd = oldStyle and tf.style.inv()

        if (toAdd and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }

        if (toAdd and Typeface.ITALIC != 0) {
            // A negative skew slants glyphs right as synthetic italic.
            paint.textSkewX = -0.25f
        }
        paint.typeface = tf
    }

    /**
     * Measuring and drawing share one helper, so measured width matches what is drawn.
     */
    override fun updateMeasureState(paint: TextPaint) {
        applyTypefaceStyle(paint,typeface )
    }

    override fun updateDrawState(ds: TextPaint) {
        applyTypefaceStyle(ds,typeface )
    }
}
