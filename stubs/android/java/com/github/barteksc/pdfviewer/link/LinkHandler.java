/*
 * Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer), written for this project: only
 * the members pdf/PDFViewer calls, under their real names.
 */
package com.github.barteksc.pdfviewer.link;

import com.github.barteksc.pdfviewer.model.LinkTapEvent;

public interface LinkHandler {

    void handleLinkEvent(LinkTapEvent event);
}
