// Stand-in for PdfiumAndroid's util.Size (com.shockwave.pdfium, whose renderer is native only),
// written from the served android-pdf-viewer's calls: a page size in pixels.
package com.shockwave.pdfium.util;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
