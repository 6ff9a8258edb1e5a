/*
 * Opens WebActivity through its newIntent factory with a local URL and a title, then reads back
 * the URL that its WebView last loaded and the text in its toolbar. It then taps the toolbar's
 * back arrow and checks that the screen finishes.
 */
package com.brirotro.zalnolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import com.brirotro.zalnolia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Opening a web page from the app: WebActivity loads the URL it is given, under the title given. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void loadsTheUrlItIsGiven() {
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class,
                WebActivity.newIntent(ApplicationProvider.getApplicationContext(), "http://127.0.0.1/help/faq.html", "FAQ"));
        WebActivity activity = controller.setup().get();

        WebView webView = activity.findViewById(R.id.wv);
        // Robolectric's WebView records the URL that was loaded without fetching it.
        assertEquals("http://127.0.0.1/help/faq.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("FAQ", activity.<androidx.appcompat.widget.Toolbar>findViewById(R.id.titleBar).getTitle().toString());

        // The toolbar's back arrow closes the screen.
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.titleBar);
        // Clicks every ImageButton child of the toolbar, since the navigation arrow has no id to
        // look up; the toolbar here holds only the arrow as such a button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The arrow's click finishes the activity right away, so no looper run is needed before
        // this check.
        assertTrue(activity.isFinishing());
    }
}
