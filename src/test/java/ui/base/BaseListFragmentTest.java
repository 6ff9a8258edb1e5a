package ui.base;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.memo.ContentListFather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.callback.ListCallback;
import app.error.NetworkError;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;
import progress.LoadState;

/**
 * The paged list the memo screen stands on, in the fragment host on ui.base.BaseActivity (whose
 * extras name the layout and the fragment): pages of 10 from page 1; a failed next page turns the
 * progress item into a retry, and the retry asks for that same page again.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseListFragmentTest {

    /** A list of 25 numbers served 10 a page; the page in failOnce fails the first time. */
    public static class NumberList extends BaseListFragment<Integer> {
        final List<Integer> asked = new ArrayList<>();
        int failOnce = -1;

        @Override
        public int getLayoutId() {
            return R.layout.content_memo_list;
        }

        @Override
        public void handleArguments(Bundle arguments) {
        }

        @Override
        public void requestFirstPage(LoadType loadType, int page, ListCallback<Integer> callback) {
            requestPage(loadType, page, callback);
        }

        @Override
        public void requestPage(LoadType loadType, int page, ListCallback<Integer> callback) {
            asked.add(page);
            if (page == failOnce) {
                failOnce = -1;
                callback.onError(new NetworkError(104, "offline"));
                return;
            }
            List<Integer> numbers = new ArrayList<>();
            for (int i = (page - 1) * 10 + 1; i <= Math.min(page * 10, 25); i++) {
                numbers.add(i);
            }
            callback.onSuccess(numbers);
        }

        @Override
        public IFlexible convertItem(Integer number) {
            return new Row(number);
        }
    }

    static class Row extends AbstractFlexibleItem<FlexibleViewHolder> {
        final int number;

        Row(int number) {
            this.number = number;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Row && ((Row) o).number == number;
        }

        @Override
        public int hashCode() {
            return number;
        }

        @Override
        public int getLayoutRes() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public FlexibleViewHolder createViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter<IFlexible> adapter) {
            return new FlexibleViewHolder(view, adapter) {
            };
        }

        @Override
        public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter<IFlexible> adapter, FlexibleViewHolder holder, int position, List<Object> payloads) {
        }
    }

    @Test
    public void aFailedPageIsAskedForAgainOnRetry() {
        ContentListFather host = Robolectric.buildActivity(ContentListFather.class,
                ContentListFather.createIntent(ApplicationProvider.getApplicationContext(), NumberList.class)).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        NumberList list = (NumberList) host.getSupportFragmentManager().findFragmentById(R.id.flList);
        assertEquals(10, list.adapter.getMainItemCount());
        assertEquals(View.GONE, list.emptyView.getVisibility());

        // Scrolling to the end asks for page 2, which fails: the progress item offers a retry.
        list.failOnce = 2;
        list.asked.clear();
        list.recyclerView.scrollToPosition(9);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(2), list.asked);
        assertEquals(LoadState.LoadStateType.ON_ERROR, list.loadState.getState());

        // A click on the retry line asks for page 2 again, and its rows follow page 1.
        list.onItemClick(list.recyclerView, list.adapter.getGlobalPositionOf(list.loadState));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(2, 2), list.asked);
        assertEquals(new Row(11), list.adapter.getItem(10));
    }
}
