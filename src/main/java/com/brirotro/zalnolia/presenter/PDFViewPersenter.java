package com.brirotro.zalnolia.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brirotro.baselibrary.base.MVPBasePresenter;
import com.brirotro.zalnolia.app.me.PDFViewActivity;

import ui.base.PresenterActivity;

import app.mvp.PDFViewPresenting;
import app.mvp.PDFViewView;

/**
 * Passes an asset file name from the launching intent to the view.
 */
public class PDFViewPersenter extends MVPBasePresenter<PDFViewView> implements PDFViewPresenting {

    private String assetFilename;

    public PDFViewPersenter(PresenterActivity presenterActivity) {
        super(presenterActivity);
    }


    /**
     * The "assetFilename" extra must match the key read in readArguments.
     */
    public static Intent createIntent(Context packageContext, String name) {
        Intent intent = new Intent(packageContext, PDFViewActivity.class);
        intent.putExtra("assetFilename", name);
        return intent;
    }

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        // A missing extra gives null, which is passed to showPdf as it is.
        assetFilename = arguments.getString("assetFilename");

    }

    @Override
    public void onViewReady() {
        super.onViewReady();

        view.showPdf(assetFilename);

    }
}
