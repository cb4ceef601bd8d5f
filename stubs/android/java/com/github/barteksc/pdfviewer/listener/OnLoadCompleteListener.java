/*
 * Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer), written for this project: only
 * the members pdf/PDFViewer calls, under their real names.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
