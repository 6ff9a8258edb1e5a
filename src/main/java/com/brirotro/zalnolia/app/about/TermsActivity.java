/*
 * Displays the terms of use PDF bundled in the app's assets inside a PDFView, under a toolbar set
 * as the support action bar. The page-change callback is implemented but empty, so page moves have
 * no effect outside the viewer itself.
 */
package com.brirotro.zalnolia.app.about;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.brirotro.zalnolia.R;

public class TermsActivity extends AppCompatActivity implements OnPageChangeListener {

    private PDFView pdfView;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.terms_toolbar);
        setSupportActionBar(toolbar);

        // Set up the toolbar.
        getSupportActionBar().a(true);
        getSupportActionBar().b(false);
    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        setupToolbar();
        // Looked up only after setContentView and setupToolbar, so the view exists in the inflated
        // layout.
        pdfView = (PDFView) findViewById(R.id.terms_pdf_view);
        pdfView.fromAsset("termsOfUse.pdf").a(0).load();
    }
}
