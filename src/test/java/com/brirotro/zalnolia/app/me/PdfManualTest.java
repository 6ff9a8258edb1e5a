package com.brirotro.zalnolia.app.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.presenter.PDFViewPersenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

/**
 * The user manual: the Me tab's intent names the asset, the screen hands that name to the PDF
 * view, and the asset ships as a PDF. (The viewer's native renderer does not load under
 * Robolectric, so the test stops at what the program hands it.)
 */
@RunWith(RobolectricTestRunner.class)
public class PdfManualTest {

    @Test
    public void opensTheShippedManualAsset() throws Exception {
        Intent intent = PDFViewPersenter.createIntent(ApplicationProvider.getApplicationContext(), "PDF.pdf");
        Activity activity = Robolectric.buildActivity(PDFViewActivity.class, intent).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.tvPage).getVisibility());
        assertNotNull(activity.findViewById(R.id.pdfView));
        String name = intent.getStringExtra("assetFilename");
        try (InputStream in = activity.getAssets().open(name)) {
            byte[] head = new byte[5];
            assertEquals(5, in.read(head));
            assertEquals("%PDF-", new String(head, "US-ASCII"));
        }
    }
}
