/*
 * Checks that each help row and the feedback link start the expected activity, then opens the
 * normal-temperature guide with the intent row 0 produced and reads two of its rows. clickRow lays
 * the list out, clicks one row and takes the next started intent from the shadow, so each click's
 * intent is read exactly once and in order.
 */
package com.brirotro.zalnolia.app.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Help: each row opens its page or guide, and the feedback link opens feedback. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /**
     * Measures and lays out before the lookup so the holder exists; getNextStartedActivity removes
     * the intent it returns, so each call sees only this click's intent, or null if the click
     * started nothing.
     */
    private static Intent clickRow(Activity activity, RecyclerView rv, int position) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsOpenGuidesAndPages() {
        Activity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        // Positions 0 to 3 open the normal-temperature guide, a help web page, the remote guide
        // and a keep-alive web page.
        assertEquals(4, rv.getAdapter().getItemCount());

        Intent normal = clickRow(activity, rv, 0);
        assertEquals(NomalTemperatureGuideActivity.class.getName(), normal.getComponent().getClassName());
        // For row 1 only the url extra is checked, not the target class.
        assertEquals("http://docs.vendor.example/zalnolia/help/faq.html", clickRow(activity, rv, 1).getStringExtra("url"));
        assertEquals(RemoteGuideActivity.class.getName(), clickRow(activity, rv, 2).getComponent().getClassName());
        Intent keepAlive = clickRow(activity, rv, 3);
        assertEquals(WebActivity.class.getName(), keepAlive.getComponent().getClassName());
        assertEquals("http://docs.vendor.example/zalnolia/help/android_keep_live.html", keepAlive.getStringExtra("url"));

        activity.findViewById(R.id.tvFeedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the normal-temperature guide opens on the youngest group; its mouth row has no range
        Activity guide = Robolectric.buildActivity(NomalTemperatureGuideActivity.class, normal).setup().get();
        RecyclerView ranges = guide.findViewById(R.id.rv);
        // Same layout step as clickRow, needed before holders can be fetched.
        ranges.measure(0, 0);
        ranges.layout(0, 0, 1000, 4000);
        assertEquals(4, ranges.getAdapter().getItemCount());
        // Row 1 shows N/A, while row 0 uses an en dash and a spaced degree sign, a format unlike
        // the temperature guide's U+2103 text.
        assertEquals("N/A", ((TextView) ranges.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvRangeC)).getText().toString());
        assertEquals("34.7–37.3 °C", ((TextView) ranges.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvRangeC)).getText().toString());
    }
}
