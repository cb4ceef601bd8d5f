/*
 * Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer), written for this project: only
 * the members pdf/PDFViewer calls, under their real names.
 */
package com.github.barteksc.pdfviewer.model;

import com.shockwave.pdfium.PdfDocument;

/** A tapped link of the document. */
public class LinkTapEvent {

    private final PdfDocument.Link link;

    /**
     * Unlike the library's event, which also carries the tap's coordinates and the link's
     * rectangle, this one holds only the link.
     */
    public LinkTapEvent(PdfDocument.Link link) {
        this.link = link;
    }

    public PdfDocument.Link getLink() {
        return link;
    }
}
