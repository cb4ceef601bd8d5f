/*
 * An AppCompatEditText that, when built from XML attributes, reads an integer style from the
 * MyEditText styleable and sets the matching regular or bold typeface from the CustomTypeFace
 * instance.
 */
package com.bramebex.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.bramebex.R;
import com.bramebex.font.CustomTypeFace;

public class EduEditText extends androidx.appcompat.widget.AppCompatEditText {
    public EduEditText(Context context) {
        super(context);
        applyCustomFont(context, null);
    }

    public EduEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public EduEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context, attrs);
    }

    /**
     * 0 gives regular, 1 gives bold, and any other value falls back to regular.
     */
    private Typeface pickTypeface(Context context, int textStyle) {
        switch (textStyle) {
            case 0:
                return CustomTypeFace.getInstance(context).regularTypeface;
            case 1:
                return CustomTypeFace.getInstance(context).boldTypeface;
            default:
                return CustomTypeFace.getInstance(context).regularTypeface;
        }
    }

    public void applyCustomFont(Context context, AttributeSet attrs) {
        // Views created in code (null attributes) and layout-editor previews keep the default
        // typeface.
        if (attrs != null && !isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyEditText);
            try {
                // Index 0 of the styleable with default 0, so an unset attribute yields regular.
                int textStyle = a.getInt(0, 0);
                Typeface tf = pickTypeface(context, textStyle);
                setTypeface(tf);
            } finally {
                // Recycled in finally so the TypedArray is released even if a lookup throws.
                a.recycle();
            }
        }
    }
}
