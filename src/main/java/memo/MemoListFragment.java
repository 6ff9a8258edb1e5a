/*
 * Shows the user's memos as a paged list, with a long-press edit mode for deleting several at
 * once. Pages are fetched through DataRepository for the account held in AccountSession, and an
 * AddMemoEvent on the EventBus reloads the list. A long press in idle mode (0) switches the
 * adapter and the action-mode helper to mode 2 and shows a bottom menu with delete, select-all and
 * cancel. Deleting collects the selected memos and sends them through uploadMemos; only when that
 * completes are the rows removed and each memo's alarm cancelled. A NewbieGuide page highlights
 * the toolbar's add button.
 */
package memo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.RelativeGuide;

import com.brirotro.baselibrary.view.CustomToolbar;
import com.brirotro.zalnolia.app.memo.ContentMemoCreatFather;
import com.brirotro.zalnolia.app.memo.ContentMemoView;
import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.model.MemoModel;
import com.brirotro.zalnolia.receiver.MemoReceiver;
import com.brirotro.zalnolia.R;

import java.util.ArrayList;
import java.util.List;

import app.api.DataRepository;
import app.callback4.MainThreadCallback;
import app.error.NetworkError;
import app.event.AddMemoEvent;
import app.callback.ListCallback;
import app.session.AccountSession;
import ui.base.BaseListFragment;
import util.DensityUtil;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MemoListFragment extends BaseListFragment<MemoModel> implements View.OnClickListener {

    /**
     * Bottom menu buttons, bound in initViews and wired up in initListeners.
     */
    private TextView deleteButton, selectAllButton, cancelButton;
    private LinearLayout menuLayout;

    @Override
    public int getLayoutId() {
        return com.brirotro.zalnolia.R.layout.content_memo_list;
    }

    @Override
    public AbstractFlexibleItem convertItem(MemoModel model) {
        return new MemoListItem(model);
    }

    @Override
    public void handleArguments(Bundle args) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void initData() {
        super.initData();
        // The menu starts hidden; only enterEditMode shows it.
        menuLayout.setVisibility(View.GONE);
        // Checked first because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        showGuide();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == com.brirotro.zalnolia.R.id.tvDelete) {
            deleteSelected();
        } else if (viewId == com.brirotro.zalnolia.R.id.tvAll) {
            adapter.selectAll();
        } else if (viewId == com.brirotro.zalnolia.R.id.tvCancel) {
            exitEditMode();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register in initData, so the bus keeps no reference to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread and reloads from the first page whenever a memo is added.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAddMemo(AddMemoEvent eventAddMemo) {
        startRefresh();
    }

    @Override
    public void requestFirstPage(LoadType loadType, int page, ListCallback<MemoModel> callback) {
        // Without a logged-in account no request is made; the callback, if one is given, receives
        // a NetworkError.
        Account account = AccountSession.getInstance(getContext()).getAccountLiveData().getValue();
        if (account == null) {
            if (callback != null) {
                callback.onError(new NetworkError(getContext()));
            }
            return;
        }
        DataRepository.getInstance(getContext()).getMemoList(this, account, page, getPageSize(), callback);
    }

    @Override
    public void requestPage(LoadType loadType, int page, ListCallback<MemoModel> callback) {
        Account account = AccountSession.getInstance(getContext()).getAccountLiveData().getValue();
        if (account == null) {
            if (callback != null) {
                callback.onError(new NetworkError(getContext()));
            }
            return;
        }
        DataRepository.getInstance(getContext()).getMemoList(this, account, page, getPageSize(), callback);
    }

    /**
     * Cancels the reminder alarm of a deleted memo
     * @param memo deleted memo
     */

    private void cancelAlarm(MemoModel memo) {
        // 对重复性的警报事件，使用与目标相同的PendingIntent（对于方式、数据、类别、类别组件）
        Intent intent = new Intent(getContext(), MemoReceiver.class);
        // AlarmManager.cancel removes only an alarm whose PendingIntent matches this one, so the
        // request code memo.getUid() and the MemoReceiver intent must be the same as when the
        // alarm was set.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(getContext(), memo.getUid(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        AlarmManager mAlarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        if (mAlarmManager != null) {
            mAlarmManager.cancel(mPendingIntent);
        }
    }

    private void deleteSelected() {
        showDefaultLoading();
        // Memos are read from the selected positions before the request, because removing rows
        // later would shift those positions.
        List<Integer> positions = adapter.getSelectedPositions();
        final List<MemoModel> memos = new ArrayList<>();
        for (int position : positions) {
            MemoListItem item = (MemoListItem) adapter.getItem(position);
            memos.add(item.getMemo());
        }
        DataRepository.getInstance(getContext()).uploadMemos(this, memos, new MainThreadCallback(this) {
            @Override
            public void handleResult(NetworkError e) {
                dismissLoading();
                showError(e);
            }

            @Override
            public void handleCompleted() {
                dismissLoading();
                // Rows are removed and alarms cancelled only after the call completes; edit mode
                // is left last.
                adapter.removeAllSelectedItems();
                for (MemoModel memo : memos) {
                    cancelAlarm(memo);
                }
                exitEditMode();
            }
        });
    }

    private void showGuide() {
        View target = getView().findViewById(R.id.add);
        // 5 dp, converted to pixels, pads the highlight rectangle around the add button.
        int padding = DensityUtil.dpToPx(getContext(), 5.0F);
        NewbieGuide.with(this).setLabel("firstEnterCreatMemo").addGuidePage(GuidePage.newInstance().addHighLight(target, HighLight.Shape.RECTANGLE, padding, new RelativeGuide(com.brirotro.zalnolia.R.layout.layout_creat_memo_guide, Gravity.BOTTOM)).setLayoutRes(com.brirotro.zalnolia.R.layout.layout_main_guide_know, com.brirotro.zalnolia.R.id.ivKonw)).show();
    }

    @Override
    public void onItemLongClick(int position) {
        super.onItemLongClick(position);
        // Edit mode is entered only from the idle mode (0).
        if (adapter.getMode() == 0) {
            enterEditMode();
        }
    }

    private void enterEditMode() {
        // Mode 2 is set on both the adapter and the action-mode helper so they stay in step.
        adapter.setMode(2);
        actionModeHelper.withDefaultMode(2);
        menuLayout.setVisibility(View.VISIBLE);
        // A full rebind makes every row redraw for the new mode.
        adapter.notifyDataSetChanged();
    }

    private void exitEditMode() {
        // The selection is cleared before the mode goes back to 0.
        adapter.clearSelection();
        adapter.setMode(0);
        actionModeHelper.withDefaultMode(0);
        menuLayout.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemClick(View view, int position) {
        if (view.getId() == com.brirotro.zalnolia.R.id.tvDelete) {
            // A row's own delete button toggles that row, then deletes everything selected; in
            // idle mode that is just this one memo.
            adapter.toggleSelection(position);
            deleteSelected();
        } else if (view.getId() == com.brirotro.zalnolia.R.id.swipe) {
            // In multi-select mode (2, set by enterEditMode), the tap is left to the
            // base class and no memo opens.
            if(adapter.getMode()==2){
                return super.onItemClick(view, position);
            }
            MemoListItem item = (MemoListItem) adapter.getItem(position);
            // Outside edit mode a tap opens the memo, and the base class still handles the click
            // below.
            startActivity(ContentMemoView.createIntent(getContext(), item.getMemo()));
        }
        return super.onItemClick(view, position);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // Pull-to-refresh is turned off; reloads come from startRefresh on AddMemoEvent.
        swipeRefreshLayout.setEnabled(false);
        menuLayout = view.findViewById(com.brirotro.zalnolia.R.id.llMenu);
        deleteButton = view.findViewById(com.brirotro.zalnolia.R.id.tvDelete);
        selectAllButton = view.findViewById(com.brirotro.zalnolia.R.id.tvAll);
        cancelButton = view.findViewById(com.brirotro.zalnolia.R.id.tvCancel);
        CustomToolbar toolbar = view.findViewById(com.brirotro.zalnolia.R.id.titleBar);
        toolbar.inflateMenu(com.brirotro.zalnolia.R.menu.memo_list);
        // Every menu item click is reported as handled, but only add opens the create screen.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.add) {
                    startActivity(ContentMemoCreatFather.createIntent(getContext()));
                }
                return true;
            }
        });
    }

}
