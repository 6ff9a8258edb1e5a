/*
 * Opens each guide screen through its own intent factory under Robolectric and drives it by
 * clicks, checking page counts, step labels, result codes and displayed text. The paged guides
 * share pageThrough, which clicks a continue view until the activity finishes and counts the pages
 * it passed. The list-based temperature guide uses rangeC, which forces a layout so row holders
 * exist before a row's text is read. Each test builds a fresh activity, so no screen state carries
 * from one test to the next.
 */
package com.brirotro.zalnolia.app.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.brirotro.zalnolia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The quick-start, pairing, remote and temperature guides and the agreement page, opened the way
 * their callers open them.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest {

    /**
     * Application context from the test runner; every intent factory takes it, and the agreement
     * test also reads its expected string resource through it.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    /** Taps the continue view until the screen finishes; returns how many pages were shown. */
    private static int pageThrough(Activity activity, int continueId) {
        // The pager's position is checked before every click, so a click that skips or repeats a
        // page fails an assertion instead of only changing the count.
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Starts at 1 because the first page shows before any click; the click that finishes the
        // activity adds no page, so a three-page guide takes three clicks and returns 3.
        int pages = 1;
        while (!activity.isFinishing()) {
            // Page n must sit at pager index n - 1, for example page 1 at item 0.
            assertEquals(pages - 1, pager.getCurrentItem());
            activity.findViewById(continueId).performClick();
            if (!activity.isFinishing()) {
                pages++;
            }
        }
        return pages;
    }

    @Test
    public void quickStartGuideShowsSevenNumberedStepsThenCloses() {
        Activity activity = Robolectric.buildActivity(ToUseGuideActivity.class,
                ToUseGuideActivity.createIntent(context)).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Child 0 is read right after setup, before any click, so it is the first page's view.
        TextView step = pager.getChildAt(0).findViewById(R.id.tvStep);
        assertEquals("Step 1", step.getText().toString());
        // Only the first page's label is checked; the count of 7 comes from pageThrough reaching
        // finish on the seventh click.
        assertEquals(7, pageThrough(activity, R.id.btGoon));
    }

    @Test
    public void remoteGuideShowsThreePagesThenCloses() {
        Activity activity = Robolectric.buildActivity(RemoteGuideActivity.class,
                RemoteGuideActivity.newIntent(context)).setup().get();
        assertEquals(3, pageThrough(activity, R.id.btGoon));
    }

    @Test
    public void pairingGuidePagesTheGivenImagesAndReportsOk() {
        // The list the screen exposes as a static field is passed back in, and the loop below
        // expects it to give three pages.
        Intent intent = UseGuideActivity.createIntent(context, UseGuideActivity.guideImages);
        Activity activity = Robolectric.buildActivity(UseGuideActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // every page's image carries the screen's listener, which reads the pager's position
        for (int i = 0; i < 3; i++) {
            assertFalse(activity.isFinishing());
            assertEquals(i, pager.getCurrentItem());
            // Child 0 is tapped on every round rather than the current page's view; the third tap
            // is expected to finish the screen.
            pager.getChildAt(0).findViewById(R.id.iv).performClick();
        }
        assertTrue(activity.isFinishing());
        // The result code set before finishing is read back from the activity's shadow.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void temperatureGuideShowsTheLevelsOfTheChosenAgeGroup() {
        Activity activity = Robolectric.buildActivity(TemperatureGuideActivity.class,
                TemperatureGuideActivity.createIntent(context)).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        // Four rows for the group shown by default; row 0's Celsius text is an open lower bound
        // with the U+2103 sign.
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("<34.7\u2103", rangeC(rv, 0));

        ((RadioButton) activity.findViewById(R.id.rb2)).performClick();
        // Runs whatever the radio click posted to the main looper before the rows are read again.
        ShadowLooper.idleMainLooper();
        assertEquals(4, rv.getAdapter().getItemCount());
        // In the second group, row 1 is a closed range and row 3 an open upper bound, still four
        // rows in all.
        assertEquals("35.9\u2103-36.7\u2103", rangeC(rv, 1));
        assertEquals(">=38.5\u2103", rangeC(rv, 3));
    }

    private static String rangeC(RecyclerView rv, int position) {
        // Measure specs of 0 are UNSPECIFIED and the layout gives a 1000 by 4000 area, so holders
        // exist for the rows read; without a layout findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.tvRangeC)).getText().toString();
    }

    @Test
    public void agreementPageShowsTheTextOfItsType() {
        // The page chooses its text from the int extra "type"; type 2 is expected to show
        // about_content2.
        Intent intent = new Intent(context, ProtolActivity.class).putExtra("type", 2);
        Activity activity = Robolectric.buildActivity(ProtolActivity.class, intent).setup().get();
        assertEquals(context.getString(R.string.about_content2),
                ((TextView) activity.findViewById(R.id.tv)).getText().toString());
    }
}
