// Stand-in for PdfiumAndroid's PdfDocument (com.shockwave.pdfium, whose renderer is native only),
// written from the served android-pdf-viewer's calls: an open document, held by Apache PDFBox,
// with its metadata, outline entries and page links.
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

public class PdfDocument {
    final PDDocument document;
    final ParcelFileDescriptor fileDescriptor;

    PdfDocument(PDDocument document, ParcelFileDescriptor fileDescriptor) {
        this.document = document;
        this.fileDescriptor = fileDescriptor;
    }

    /** The document's information dictionary (title, author ...). */
    public static class Meta {
        final PDDocumentInformation information;

        Meta(PDDocumentInformation information) {
            this.information = information;
        }
    }

    /** A top-level entry of the document's outline. */
    public static class Bookmark {
        final PDOutlineItem item;

        Bookmark(PDOutlineItem item) {
            this.item = item;
        }
    }

    /** A link area of a page, in page coordinates, to a page of the document or to a URI. */
    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }
}
