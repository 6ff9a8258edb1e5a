/*
 * Shows the signed-in account's memos as a paged list and lets the user create, open and delete
 * them. Pages come from MemoRepository through loadFirstPage and loadPage, and convertItem wraps
 * each MemoModel in a MemoItem, which is why later code casts adapter items back to MemoItem.
 * Selecting a row while adapter.C() returns 0 puts the adapter and scroll listener into mode 2 and
 * shows the bottom menu, and exitEditMode puts both back to 0. A successful delete also cancels
 * each deleted memo's alarm, and any MemoAddEvent on the EventBus reloads the list.
 */
package com.brirotro.zalnolia.app.memo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.appcompat.widget.Toolbar;

import com.brirotro.baselibrary.base.BaseRecyleListFragment;
import com.brirotro.baselibrary.view.CustomToolbar;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.model.MemoModel;
import com.brirotro.zalnolia.receiver.MemoReceiver;

import f.b.a.a.g.f_2;
import com.brirotro.baselibrary.load.LoadCallback;
import com.brirotro.baselibrary.error.BaseHttpError;
import com.brirotro.baselibrary.net.callback.HttpCallback;
import com.brirotro.baselibrary.util.DensityUtils;
import com.brirotro.zalnolia.ui.item.MemoItem;
import com.brirotro.zalnolia.event.MemoAddEvent;
import com.brirotro.zalnolia.repository.MemoRepository;
import com.brirotro.zalnolia.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContentMemoList
        extends BaseRecyleListFragment<MemoModel>
        implements View.OnClickListener {
    /**
     * Bottom bar holding the delete, select-all and cancel buttons; initData hides it,
     * enterEditMode shows it and exitEditMode hides it again.
     */
    private LinearLayout llMenu;
    private TextView deleteView;
    private TextView selectAllView;
    private TextView cancelView;

    @Override
    public void initBundle(@NonNull Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.content_memo_list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData; without it the bus would keep delivering
        // MemoAddEvent to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because startRefresh reloads the list and updates views; the
     * event's content is ignored, so any MemoAddEvent causes a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAddMemo(MemoAddEvent response) {
        startRefresh();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        refreshLayout.setEnabled(false);// 关闭刷新
        llMenu=rootView.findViewById(R.id.llMenu);
        deleteView = rootView.findViewById(R.id.tvDelete);
        selectAllView = rootView.findViewById(R.id.tvAll);
        cancelView = rootView.findViewById(R.id.tvCancel);
        // This local reference only wires the menu; showCreateGuide later reaches the add item
        // through the inherited toolbar field instead.
        CustomToolbar toolbar=rootView.findViewById(R.id.titleBar);
        toolbar.inflateMenu(R.menu.memo_list);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the add item opens the memo creation screen, but returning true for every
                // item marks all menu clicks as consumed.
                if(item.getItemId()==R.id.add){
                    startActivity(ContentMemoCreatFather.createIntent(getContext()));
                }
                return true;
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        llMenu.setVisibility(View.GONE);
        // The guard stops a repeated initData call from registering again, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Relies on the add item that initViews inflated into the toolbar menu.
        showCreateGuide();
    }

    /**
     * Finds the add item's view in the toolbar and converts a 5 dp radius to pixels for the screen
     * density (10 px at density 2.0). It then hands both, together with the creat-memo guide
     * layout and the know-button layout, to the guide builder started with this fragment.
     */
    private void showCreateGuide() {
        View tvCreat = (View) toolbar.findViewById(R.id.add);
        int radius = DensityUtils.dp2px(getContext(), 5);
        f.b.a.a.b_2.d(this)
                .f("firstEnterCreatMemo")
                .a(f.b.a.a.g.a_2.D()
                        .k(tvCreat, f.b.a.a.g.b_2.a_2.RECTANGLE, radius, new f_2(R.layout.layout_creat_memo_guide, Gravity.BOTTOM))
                        .I(R.layout.layout_main_guide_know, R.id.ivKonw))
                .j();
    }

    /**
     * Reads the current account from the session LiveData. With no account it reports a
     * BaseHttpError to the callback and makes no request; with one it asks MemoRepository for
     * getPageSize() memos starting at pageStartIndex, which is annotated as at least 1.
     */
    @Override
    public void loadFirstPage(LoadType updateState, @Size(min = 1L) int pageStartIndex, LoadCallback<MemoModel> loadCallback) {
        Account account = SessionManager.getInstance(getContext()).getAccountLiveData().getValue();
        if (account == null) {
            if (loadCallback != null) {
                loadCallback.onError(new BaseHttpError(getContext()));
            }
            return;
        }
        MemoRepository.getInstance(getContext()).loadMemos(this, account, pageStartIndex, getPageSize(), loadCallback);
    }

    /**
     * Repeats loadFirstPage line for line, so any change to account handling or to the request has
     * to be made in both methods.
     */
    @Override
    public void loadPage(LoadType updateState, @Size(min = 1L) int pageStartIndex, LoadCallback<MemoModel> loadCallback) {
        Account account = SessionManager.getInstance(getContext()).getAccountLiveData().getValue();
        if (account == null) {
            if (loadCallback != null) {
                loadCallback.onError(new BaseHttpError(getContext()));
            }
            return;
        }
        MemoRepository.getInstance(getContext()).loadMemos(this, account, pageStartIndex, getPageSize(), loadCallback);
    }

    /**
     * Every row is a MemoItem, which is what lets deleteSelectedMemos and onItemChildClick cast
     * adapter items to MemoItem to reach the memo.
     */
    @Override
    public g.a.b.h.c_2 convertItem(MemoModel memoModel) {
        return new MemoItem(memoModel);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        deleteView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * Handles the three bottom-menu buttons; the tvAll button hands off entirely to adapter.R().
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDelete:
                deleteSelectedMemos();
                break;
            case R.id.tvAll:
                adapter.R();
                break;
            case R.id.tvCancel:
                exitEditMode();
                break;
        }
    }

    /**
     * Collects the MemoModel behind each index returned by adapter.F() and deletes them all in one
     * MemoRepository call. Only on success does it call adapter.Q3(), cancel every deleted memo's
     * alarm and leave edit mode. On error it hides the loading view and shows the error, and it
     * leaves edit mode and the adapter as they were.
     */
    private void deleteSelectedMemos() {
        showLoading();
        List<Integer> selectIndex = adapter.F();
        // Final so the callback can still read the memos after the request returns; alarms are
        // cancelled from this list, which is unaffected by the adapter.Q3() call made before the
        // loop.
        final List<MemoModel> deleteItems = new ArrayList<>();
        for (int index : selectIndex) {
            MemoItem item = (MemoItem) adapter.u2(index);
            deleteItems.add(item.getMemo());
        }
        MemoRepository.getInstance(getContext()).deleteMemos(this, deleteItems, new HttpCallback(this) {
            @Override
            public void onSuccess() {
                hideLoading();
                adapter.Q3();
                for (MemoModel item : deleteItems) {
                    cancelAlarm(item);
                }
                exitEditMode();
            }

            @Override
            public void onError(@NonNull BaseHttpError error) {
                hideLoading();
                showError(error);
            }
        });
    }

    /**
     * A tvDelete tap inside a row calls adapter.W with that row's index before
     * deleteSelectedMemos, which reads its indices from adapter.F(). A tap on the swipe view opens
     * ContentMemoView for that row's memo, unless adapter.C() returns 2 (the value enterEditMode
     * sets), in which case only the superclass handles it. Every path ends by returning the
     * superclass result.
     */
    @Override
    public boolean onItemChildClick(View view, int index) {
        if (view.getId() == R.id.tvDelete) {
            adapter.W(index);
            deleteSelectedMemos();
        } else if (view.getId() == R.id.swipe) {
            if (adapter.C() == 2) {
                return super.onItemChildClick(view, index);
            }
            MemoItem item = (MemoItem) adapter.u2(index);
            startActivity(ContentMemoView.createIntent(getContext(), item.getMemo()));
        }
        return super.onItemChildClick(view, index);
    }

    /**
     * Rebuilds a PendingIntent with the memo's uid as request code and an intent aimed at
     * MemoReceiver. AlarmManager cancels only alarms whose PendingIntent matches it, so only an
     * alarm set with the same uid and receiver intent is removed.
     */
    private void cancelAlarm(MemoModel memoModel) {
        Intent bootIntent = new Intent(getContext(), MemoReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(getContext(), memoModel.getUid(), bootIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getContext().getSystemService(Service.ALARM_SERVICE);
        if (alarm != null) {
            alarm.cancel(pi);
        }

    }

    /**
     * The superclass handles the selection first; after that, a value of 0 from adapter.C()
     * switches to edit mode, and once the mode is 2 no further switch happens.
     */
    @Override
    public void onItemSelected(int index) {
        super.onItemSelected(index);
        if (adapter.C() == 0) {
            enterEditMode();
        }
    }

    /**
     * Sets mode 2 on both the adapter and the endless scroll listener so the two stay in step,
     * shows the menu and redraws all rows.
     */
    private void enterEditMode() {
        adapter.T(2);
        endlessScrollListener.m(2);
        llMenu.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Calls adapter.w() before resetting both modes to 0, hides the menu and redraws all rows;
     * both the cancel button and a successful delete leave edit mode through here.
     */
    private void exitEditMode() {
        adapter.w();
        adapter.T(0);
        endlessScrollListener.m(0);
        llMenu.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }
}
