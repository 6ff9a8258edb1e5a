// Stand-in for PdfiumAndroid's util.SizeF (com.shockwave.pdfium, whose renderer is native only),
// written from the served android-pdf-viewer's calls: a page size scaled to the view.
package com.shockwave.pdfium.util;

public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
