/*
 * Stand-in for PdfiumAndroid's document model (com.shockwave.pdfium), written for this project:
 * only the link that pdf/PDFViewer reads from a tapped link, under its real names.
 */
package com.shockwave.pdfium;

public class PdfDocument {

    public static class Link {

        private final String uri;

        public Link(String uri) {
            this.uri = uri;
        }

        public String getUri() {
            return uri;
        }
    }
}
