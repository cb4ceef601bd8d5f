/*
 * Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer), written for this project: only
 * the members pdf/PDFViewer calls, under their real names.
 */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

import android.widget.TextView;

/** The page number, shown at the document's top end corner while it is read. */
public class DefaultScrollHandle extends TextView {

    /**
     * A fixed label in this stub, while the library's handle can be dragged to scroll.
     */
    public DefaultScrollHandle(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#99000000"));
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setPadding(24, 8, 24, 8);
    }

    public void setPageNum(int pageNum) {
        setText(String.valueOf(pageNum));
    }
}
