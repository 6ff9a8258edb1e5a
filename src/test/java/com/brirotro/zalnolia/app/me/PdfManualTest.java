package com.brirotro.zalnolia.app.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.presenter.PDFViewPersenter;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.model.PagePart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The user manual as the Me tab opens it: the screen hands the asset to the PDF view, which
 * decodes it and renders its first page (through the pdfium stand-in on PDFBox).
 */
@RunWith(RobolectricTestRunner.class)
public class PdfManualTest {

    @Test
    public void opensTheShippedManualAndDrawsItsFirstPage() throws Exception {
        Intent intent = PDFViewPersenter.createIntent(ApplicationProvider.getApplicationContext(), "PDF.pdf");
        Activity activity = Robolectric.buildActivity(PDFViewActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.tvPage).getVisibility());
        PDFView pdfView = activity.findViewById(R.id.pdfView);

        // the document decodes on a pool thread and pages render on the viewer's own thread;
        // their results come back through the main looper
        Bitmap page = null;
        for (int i = 0; i < 400 && page == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            page = renderedPart(pdfView, 0);
        }
        assertEquals(1, pdfView.getPageCount());
        assertTrue("no rendered part of the first page shows text on its paper", page != null);
    }

    private static Bitmap renderedPart(PDFView view, int pageIndex) throws Exception {
        Field field = PDFView.class.getDeclaredField("cacheManager");
        field.setAccessible(true);
        Object cache = field.get(view);
        List<PagePart> parts = new ArrayList<>();
        for (String getter : new String[] {"getPageParts", "getThumbnails"}) {
            Method method = cache.getClass().getMethod(getter);
            method.setAccessible(true);
            parts.addAll((List<PagePart>) method.invoke(cache));
        }
        for (PagePart part : parts) {
            if (part.getPage() == pageIndex && hasInk(part.getRenderedBitmap())) {
                return part.getRenderedBitmap();
            }
        }
        return null;
    }

    /** Whether the bitmap shows white paper with something darker on it. */
    private static boolean hasInk(Bitmap bitmap) {
        boolean paper = false;
        boolean ink = false;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                paper |= pixel == 0xffffffff;
                ink |= Color.alpha(pixel) == 0xff && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 3 * 0xc0;
            }
        }
        return paper && ink;
    }
}
