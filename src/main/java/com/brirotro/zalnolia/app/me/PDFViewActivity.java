/*
 * Shows a PDF from the app's assets. The presenter calls showPdf with a file name, and the view
 * loads it with vertical swipe paging, double tap off and the first page open, updating a page
 * counter on each page change. loadData hides that counter after the base class's own loadData has
 * run.
 */
package com.brirotro.zalnolia.app.me;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import android.view.View;

import ui.base.PresenterActivity;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentPdfViewBinding;
import com.brirotro.zalnolia.presenter.PDFViewPersenter;

import app.mvp.PDFViewView;
import app.mvp.PDFViewPresenting;

public class PDFViewActivity extends PresenterActivity<ContentPdfViewBinding, PDFViewPresenting>
        implements PDFViewView {

    @Override
    public void loadData() {
        super.loadData();
        binding.tvPage.setVisibility(View.GONE);
    }

    @Override
    public void showPdf(String filename) {
        binding.pdfView.fromAsset(filename)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(false)
                .defaultPage(0)
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pagecount) {
                        // Pages arrive zero-based, so the first of 12 pages reads "1/12" and the
                        // last reads "12/12".
                        binding.tvPage.setText(String.format("%s/%s", page + 1, pagecount));
                    }
                })
                .load();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.content_pdf_view;
    }

    @Override
    public PDFViewPresenting createPresenter() {
        return new PDFViewPersenter(this);
    }
}
