/*
 * Paged pull-to-refresh list fragment that turns loaded model objects into adapter items.
 * initViews finds the refresh layout, recycler view and empty view in a fixed layout and builds
 * the adapter. initData creates reusable refresh and load-more callbacks and calls loadFirstPage;
 * postRefresh then starts a normal refresh half a second later, whether or not that first load
 * succeeded. Refresh and load-more both go through loadPage, and results pass through
 * processItems, which converts models on the callback's thread and posts onDataLoaded to the UI
 * thread. A shared LoadMoreItem holds the load-more error state that retryLoadMore checks.
 */
package com.brirotro.baselibrary.base;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Size;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brirotro.baselibrary.view.EmptyView;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import app.core.common.R;
import app.core.common.error.AppError;
import app.core.common.item.LoadMoreItem;
import app.core.common.mvp.LoadCallback;
import app.core.common.thread.TaskScheduler;

import g.a.b.c_2;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyleListFragment<M> extends BaseFragment implements c_2.e0, c_2.s_2, c_2.z, c_2.a0, SwipeRefreshLayout.OnRefreshListener {

    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public EmptyView emptyView;
    public g.a.b.g.a_2 endlessScrollListener;

    public g.a.b.c_2<g.a.b.h.c_2> adapter;
    /**
     * The one LoadMoreItem is handed to the adapter after a full refresh page, and its status
     * becomes ON_ERROR when a load-more fails.
     */
    public LoadMoreItem loadState = new LoadMoreItem();
    private LoadCallback<M> loadMoreCallback;
    private LoadCallback<M> refreshCallback;
    /**
     * The last page requested: it starts at 1, is reset to 1 by onRefresh, and is advanced by C0.
     */
    private int currentPage = 1;

    public enum LoadType {
        Refresh,
        LoadMore
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recycle_list;
    }


    @CallSuper
    @Override
    public void initData() {
        // On error this toasts and stops the spinner through recyclerView.post so the views are
        // touched on the UI thread; on success the items go through the refresh path.
        refreshCallback =
                new LoadCallback<M>() {

                    @Override
                    public void onError(AppError err_) {

                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                showToast(err_.getMessage());
                                refreshLayout.setRefreshing(false);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(@NonNull List<M> data) {
                        processItems(LoadType.Refresh, data);
                    }

                };

        // A failure marks loadState as an error, so a later click on that item retries the same
        // page.
        loadMoreCallback =
                new LoadCallback<M>() {

                    private void showError(AppError err_) {
                        showToast(err_.getMessage());
                        notifyLoadError(BaseRecyleListFragment.this);
                    }

                    @Override
                    public void onError(AppError err_) {
                        TaskScheduler.getInstance().runOnUiThread(() -> showError(err_));
                    }

                    @Override
                    public void onSuccess(@NonNull List<M> data) {
                        processItems(LoadType.LoadMore, data);
                    }

                };

        // The first page gets a one-off callback, and both outcomes end in postRefresh, so page 1
        // is requested again through onRefresh 500 ms later.
        loadFirstPage(LoadType.Refresh, 1, new LoadCallback<M>() {

            @Override
            public void onError(AppError error) {
                postRefresh();
            }

            @Override
            public void onSuccess(@NonNull List<M> data) {
                processItems(LoadType.Refresh, data);
                postRefresh();
            }

        });
    }


    public static void notifyLoadError(BaseRecyleListFragment fragment) {
        fragment.setLoadStateError();
    }


    @UiThread
    public void startRefresh() {
        // Setting refreshing from code does not notify the OnRefreshListener, so onRefresh is
        // called directly after showing the spinner.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    public void postRefresh() {
        TaskScheduler.getInstance()
                .runOnUiThreadDelayed(this::startRefresh, 500);
    }

    public void retryLoadMore() {
        // Retries only after a failed load-more and ignores clicks otherwise. It reloads
        // currentPage, which C0 stored before the failed request.
        if (loadState.getStatus() != LoadMoreItem.Status.ON_ERROR) {
            return;
        }
        loadPage(LoadType.LoadMore, currentPage, loadMoreCallback);
    }

    public void processItems(LoadType type, @NonNull List<M> metas) {
        // Models for which convertItem returns null are dropped, which affects the page-size check
        // in onDataLoaded: 10 models with 2 unconvertible ones give 8 items, and because 8 is
        // under 10 no load-more item is attached.
        List<g.a.b.h.c_2> tmpList = new ArrayList<>();


        // Hook that sees the raw model list before any conversion.
        onBeforeProcess(metas);
        for (M meta : metas) {
            g.a.b.h.c_2 item = convertItem(meta);
            if (item == null) {
                continue;
            }
            tmpList.add(item);
        }
        // The adapter is only changed on the UI thread, whatever thread the callback arrived on.
        TaskScheduler.getInstance().runOnUiThread(() -> onDataLoaded(type, tmpList));

    }

    public void onBeforeProcess(List<M> metas) {

    }

    public abstract g.a.b.h.c_2 convertItem(M meta);

    private void onDataLoaded(LoadType type, List<g.a.b.h.c_2> metas) {

        if (type == LoadType.Refresh) {
            adapter.W4(metas);
            // a full page means more may follow, so the load-more item is attached
            if (metas.size() >= getPageSize()) {
                adapter.r4(loadState);
            } else {
                adapter.r4(null);
            }
            // The spinner is hidden 500 ms after refresh data has been handed over.
            TaskScheduler.getInstance()
                    .runOnUiThreadDelayed(this::hideRefreshing, 500);
        } else if (type == LoadType.LoadMore) {
            adapter.G3(metas, -1);
        }
    }

    private void hideRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    private void setLoadStateError() {
        loadState.setStatus(LoadMoreItem.Status.ON_ERROR);
    }

    private void setRefreshColors(SwipeRefreshLayout refreshView) {
        // Colours for the refresh spinner.
        refreshView.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
    }


    /**
     * loadFirstPage is called once from initData, while every later refresh and load-more goes
     * through loadPage; pages count from 1.
     */
    public abstract void loadFirstPage(LoadType type, @Size(min = 1) int page, LoadCallback<M> callback);

    public abstract void loadPage(LoadType type, @Size(min = 1) int page, LoadCallback<M> callback);

    public int getPageSize() {
        // Used both for the full-page check in onDataLoaded and as the value given to adapter.q4
        // in initViews.
        return 10;
    }

    @CallSuper
    @Override
    public void initListeners() {
        refreshLayout.setOnRefreshListener(this);
    }

    @CallSuper
    @Override
    public void initViews(View rootView) {

        // The layout from getLayoutId must contain these three ids, including in subclasses that
        // override it.
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyView = rootView.findViewById(R.id.empty_view);

        // Runs after the views are found but before they are configured.
        onViewsBound();

        setRefreshColors(refreshLayout);
        refreshLayout.setEnabled(true);
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        RecyclerView.ItemAnimator itemAnimator = new androidx.recyclerview.widget.DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        adapter = new g.a.b.c_2<>(new ArrayList<>(), this);
        adapter.s4(this, null);

        adapter.q4(getPageSize());

        // Runs before the adapter is set on the recycler view.
        onAdapterReady();
        recyclerView.setAdapter(adapter);
        endlessScrollListener =
                new g.a.b.g.a_2(adapter, 0);
        endlessScrollListener.m(0);
        adapter.T(0);
    }

    public void onViewsBound() {

    }

    public void onAdapterReady() {

    }

    @CallSuper
    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1, so the next load-more continues from page 2.
        currentPage = 1;
        loadPage(LoadType.Refresh, currentPage, refreshCallback);
    }

    // loads the page after the one reported by the adapter
    @CallSuper
    @Override
    public void C0(int lastPosition, int currentPage) {
        // The parameter shadows the field, so the field is set explicitly on the next line. For
        // example, a reported page 1 requests and stores page 2, which retryLoadMore reuses if
        // that request fails.
        currentPage = currentPage + 1;
        this.currentPage = currentPage;
        loadPage(LoadType.LoadMore, currentPage, loadMoreCallback);
    }

    // shows the empty view only while the list has no items
    @Override
    public void n0(int itemCount) {
        if (itemCount > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void d0(int position) {

    }

    @Override
    public void B(int position) {

    }

    @Override
    public boolean y(View view, int position) {
        g.a.b.h.c_2 clickedItem =
                adapter.u2(position);
        // A null item from u2 is ignored.
        if (clickedItem == null) {
            return false;
        }
        // a click on the load-more item retries a failed page
        if (clickedItem instanceof LoadMoreItem) {
            retryLoadMore();
            return false;
        }
        int viewId = view.getId();
        // A view without an id is treated as the whole row; a view with an id is treated as a
        // child view inside it.
        if (viewId == RecyclerView.NO_ID) {
            onItemClicked(clickedItem, position);
        } else {
            onItemChildClicked(clickedItem, view, position);
        }
        return false;
    }

    /**
     * Default no-op hooks that subclasses override to react to clicks.
     */
    public void onItemClicked(g.a.b.h.c_2 item, int pos) {

    }

    public void onItemChildClicked(g.a.b.h.c_2 item, View view, int pos) {

    }

}
