/*
 * Loads the regular and bold Montserrat typefaces from the app's font assets once and shares them
 * through one lazily created instance.
 */
package com.bramebex.font;

import android.content.Context;
import android.graphics.Typeface;

import com.bramebex.common.EduApplication;

public class CustomTypeFace {
    public Typeface regularTypeface;
    public Typeface boldTypeface;
    private static CustomTypeFace  instance;

    private CustomTypeFace(Context context) {
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat_Regular.ttf");
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat_Bold.ttf");
    }

    /**
     * Both getters fill the same static field, so whichever runs first decides the context used,
     * and later calls ignore their argument.
     */
    public static CustomTypeFace getDefaultInstance(){
        if (instance==null)
            instance = new CustomTypeFace(EduApplication.getContext());
        return instance;
    }

    public static CustomTypeFace getInstance(Context context){
        if (instance==null)
            instance = new CustomTypeFace(context);
        return instance;
    }

}
