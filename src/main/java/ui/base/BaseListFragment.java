/*
 * Paged list screen built on a RecyclerView with FlexibleAdapter and pull-to-refresh. Subclasses
 * fetch pages through requestFirstPage and requestPage and turn each model into an adapter item
 * with convertItem. Results come back through ListCallback, are converted by dispatchItems and are
 * applied on the main thread by handleResult. A refresh replaces the data and resets the page to
 * 1, endless scrolling asks for the following page, and a failed page can be retried by tapping
 * the LoadState progress item. The page counter and loadState are shared by all these paths.
 */
package ui.base;

import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brirotro.baselibrary.view.EmptyView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.helpers.ActionModeHelper;
import eu.davidea.flexibleadapter.items.IFlexible;

import app.concurrent.AppExecutor;
import app.error.NetworkError;
import app.callback.ListCallback;
import progress.LoadState;
import res.ids.LayoutGroupIds;
import res.ids.ViewIds;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment<M> extends BaseFragment implements FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnUpdateListener, FlexibleAdapter.OnItemLongClickListener, FlexibleAdapter.EndlessScrollListener, SwipeRefreshLayout.OnRefreshListener {

    protected RecyclerView recyclerView;

    protected EmptyView emptyView;

    protected FlexibleAdapter<IFlexible> adapter;

    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Serves as the adapter's endless progress item and as the retry flag: a failed load-more sets
     * it to ON_ERROR, which loadNextPage checks.
     */
    protected LoadState loadState;

    protected ActionModeHelper actionModeHelper;

    /**
     * 1-based number of the last requested page; onRefresh resets it, onLoadMore advances it, and
     * loadNextPage reuses it for a retry.
     */
    private int page;

    private ListCallback<M> loadMoreCallback;

    private ListCallback<M> refreshCallback;

    private void handleResult(LoadType loadType, List<IFlexible> items) {
        if (loadType == LoadType.Refresh) {
            // The whole data set is replaced. Example: with page size 10, a refresh that yields 10
            // items keeps loadState as the progress item, while 7 items removes it. The count is
            // taken after convertItem has dropped nulls, so filtered items can end paging early.
            adapter.updateDataSet(items);
            // Endless loading stays on only while a full page came back
            adapter.setEndlessProgressItem(items.size() >= getPageSize() ? loadState : null);
            AppExecutor.getInstance().postDelayed(new Runnable() {
                public void run() {
                    hideRefresh();
                }
            }, 500L);
        } else if (loadType == LoadType.LoadMore) {
            // Load-more results are appended to the existing items.
            adapter.onLoadMoreComplete(items, -1L);
        }
    }

    private void hideRefresh() {
        // Also called by the refresh error path, so the spinner never stays on after a failed
        // refresh.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void setLoadError() {
        loadState.setState(LoadState.LoadStateType.ON_ERROR);
    }

    private void setRefreshColors(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
    }

    protected void startRefresh() {
        // setRefreshing(true) only shows the spinner and does not fire the listener, so onRefresh
        // is called directly.
        swipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    protected void scheduleRefresh() {
        // The refresh starts 500 ms later on AppExecutor.
        AppExecutor.getInstance().postDelayed(new Runnable() {
            public void run() {
                startRefresh();
            }
        }, 500L);
    }

    public BaseListFragment() {
        // loadState is created here, so it exists before initViews or any callback uses it.
        this.loadState = new LoadState();
        this.page = 1;
    }

    /**
     * A hook that receives each successful page's raw models before conversion, on whichever
     * thread delivered the callback.
     */
    public void onDataLoaded(List<M> list) {
    }

    public int getPageSize() {
        return 10;
    }

    @Override
    public void onRefresh() {
        // The page goes back to 1, and later load-more requests continue from the adapter's page
        // count.
        this.page = 1;
        requestPage(LoadType.Refresh, 1, this.refreshCallback);
    }

    public void onPreInit() {
    }

    public void onPostInit() {
    }

    public void onItemClicked(IFlexible item, int pos) {
    }

    /** Retries the page that failed, when the progress item is in the error state. */
    public void loadNextPage() {
        // Only the error state triggers a request; it asks again for the page that failed.
        if (this.loadState.getState() == LoadState.LoadStateType.ON_ERROR) {
            requestPage(LoadType.LoadMore, this.page, this.loadMoreCallback);
        }
    }

    public void onChildClicked(IFlexible item, View childView, int position) {
    }

    @Override
    public int getLayoutId() {
        return LayoutGroupIds.layoutDetail;
    }

    @Override
    public void initData() {
        // Refresh errors are posted to the RecyclerView's queue so they run on the main thread;
        // they show a toast and stop the spinner while keeping the current items.
        this.refreshCallback = new ListCallback<M>() {
            @Override
            public void onError(final NetworkError error) {
                recyclerView.post(new Runnable() {
                    public void run() {
                        showToast(error.getMessage());
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onSuccess(List<M> list) {
                BaseListFragment.this.dispatchItems(LoadType.Refresh, list);
            }
        };
        // Load-more errors switch loadState to ON_ERROR on the main thread, so the progress item
        // becomes a retry target.
        loadMoreCallback = new ListCallback<M>() {
            private void handleLoadError(NetworkError error) {
                showToast(error.getMessage());
                setLoadError();
            }

            @Override
            public void onError(final NetworkError error) {
                AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                    public void run() {
                        handleLoadError(error);
                    }
                });
            }

            @Override
            public void onSuccess(List<M> list) {
                BaseListFragment.this.dispatchItems(LoadType.LoadMore, list);
            }
        };
        // The first page comes from requestFirstPage; on success or failure, scheduleRefresh then
        // runs a regular page-1 refresh 500 ms later.
        requestFirstPage(LoadType.Refresh, 1, new ListCallback<M>() {
            @Override
            public void onError(NetworkError error) {
                scheduleRefresh();
            }

            @Override
            public void onSuccess(List<M> list) {
                BaseListFragment.this.dispatchItems(LoadType.Refresh, list);
                scheduleRefresh();
            }
        });
    }

    @Override
    public void onUpdateEmptyView(int size) {
        // The empty view is visible only when the adapter reports zero items.
        this.emptyView.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initListeners() {
        // A swipe gesture calls onRefresh on this fragment.
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void noMoreLoad(int newItemsSize) {
    }

    @Override
    public void initViews(View view) {
        swipeRefreshLayout = view.findViewById(ViewIds.swipeRefreshLayout);
        recyclerView = view.findViewById(ViewIds.recyclerView);
        emptyView = view.findViewById(ViewIds.emptyView);
        // onPreInit runs after the views are found but before the adapter exists; onPostInit runs
        // after the adapter is configured but before it is attached, so subclasses can adjust it.
        onPreInit();
        setRefreshColors(swipeRefreshLayout);
        swipeRefreshLayout.setEnabled(true);
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FlexibleAdapter(new ArrayList(), this);
        // No progress item is given at first, so endless loading stays off until a full refresh
        // page installs loadState.
        adapter.setEndlessScrollListener(this, null);
        // The same page size decides in handleResult whether a refresh page counts as full.
        adapter.setEndlessPageSize(getPageSize());
        onPostInit();
        recyclerView.setAdapter(adapter);
        actionModeHelper = new ActionModeHelper(adapter, 0);
        actionModeHelper.withDefaultMode(0);
        adapter.setMode(0);
    }

    @Override
    public boolean onItemClick(View view, int position) {
        IFlexible item = adapter.getItem(position);
        if (item == null) {
            return false;
        }
        // Tapping the progress item retries only when it is in the error state.
        if (item instanceof LoadState) {
            loadNextPage();
            return false;
        } else if (view.getId() == -1) {
            onItemClicked(item, position);
            return false;
        } else {
            onChildClicked(item, view, position);
            return false;
        }
    }

    public abstract void requestFirstPage(LoadType loadType, int i, ListCallback<M> listCallback);

    public abstract void requestPage(LoadType loadType, int i, ListCallback<M> listCallback);

    @Override
    public void onLoadMore(int lastPosition, int currentPage) {
        // Requests the page after the adapter's current one, for example currentPage 2 gives page
        // 3, and stores it for a possible retry.
        this.page = currentPage + 1;
        requestPage(LoadType.LoadMore, this.page, this.loadMoreCallback);
    }

    @Override
    public void onItemLongClick(int position) {
    }

    protected void dispatchItems(final LoadType loadType, List<M> list) {
        // Conversion runs on the calling thread; items for which convertItem returns null are
        // skipped, and only handleResult moves to the main thread.
        final List<IFlexible> items = new ArrayList();
        onDataLoaded(list);
        for (M item : list) {
            IFlexible adapterItem = convertItem(item);
            if (adapterItem != null) {
                items.add(adapterItem);
            }
        }
        AppExecutor.getInstance().executeOnMainThread(new Runnable() {
            public void run() {
                handleResult(loadType, items);
            }
        });
    }

    public abstract IFlexible convertItem(M m);

    /**
     * Refresh replaces the list and resets paging; LoadMore appends to it.
     */
    public enum LoadType {
        Refresh,
        LoadMore
    }
}
