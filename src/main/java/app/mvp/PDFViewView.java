package app.mvp;

import mvp.MessageView;

/**
 * The PDF screen: shows a PDF file from the assets.
 */
public interface PDFViewView extends MessageView {

    void showPdf(String assetFilename);
}
