package com.brirotro.zalnolia.app.memo;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.brirotro.zalnolia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The fragment host on ui.base.BaseActivity: the extras arrive before the content view (they name
 * the layout), and the fragment they name lands in the layout's container.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentListFatherTest {

    public static class PageFragment extends Fragment {
        public PageFragment() {
            super(android.R.layout.simple_list_item_1);
        }
    }

    @Test
    public void hostsTheNamedFragmentInItsLayout() {
        Intent intent = ContentListFather.createIntent(ApplicationProvider.getApplicationContext(), PageFragment.class);
        ContentListFather activity = Robolectric.buildActivity(ContentListFather.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.flList);
        assertTrue(fragment instanceof PageFragment);
        assertSame(activity.findViewById(R.id.flList), ((android.view.View) fragment.requireView().getParent()));
    }
}
