/*
 * Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer), written for this project: only
 * the members pdf/PDFViewer calls, under their real names.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {

    void onPageError(int page, Throwable t);
}
