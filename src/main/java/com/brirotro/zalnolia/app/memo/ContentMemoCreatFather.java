/*
 * Creates a memo of one of five kinds, each edited in its own fragment tab, and saves it through
 * DataRepository. loadData builds the tabs array in radio-button order and shows the first tab.
 * The radio listener maps the checked button to an index, and switchTab swaps the visible fragment
 * and keeps currentTab in step. The date row opens a picker that writes memoTime. saveMemo reads
 * the current tab's model through Provider and fills a MemoModel with the account, profile,
 * temperature and memoTime. On success it schedules an optional reminder alarm, closes, and posts
 * a MemoAddedEvent.
 */
package com.brirotro.zalnolia.app.memo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentMemoCreatFatherBinding;
import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.model.MemoHospitalModel;
import com.brirotro.zalnolia.model.MemoMedicationModel;
import com.brirotro.zalnolia.model.MemoModel;
import com.brirotro.zalnolia.model.MemoSymptomsModel;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.receiver.MemoReceiver;

import app.api.DataRepository;
import ui.base.BaseFragment;
import ui.base.DataBindingActivity;
import app.callback4.SimpleCallback;
import app.device3.DeviceManager;
import app.error.NetworkError;
import event.MemoAddedEvent;
import manager.AppManager;
import memo.MemoHospitalFragment;
import memo.MemoSymptomsFragment;
import app.session.AccountSession;
import util.NotificationPermissionHelper;
import util.TimeUtil;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ContentMemoCreatFather extends DataBindingActivity<ContentMemoCreatFatherBinding> implements
        View.OnClickListener {

    /**
     * The index order must match both the radio cases and the currentTab branches in saveMemo: 0
     * symptoms, 1 hospital, 2 medication, 3 cooling, 4 custom.
     */
    private BaseFragment[] tabs;
    /**
     * Index into tabs of the fragment on screen; saveMemo uses it alone to decide the memo type.
     */
    private int currentTab;
    /**
     * Memo time in epoch milliseconds; loadData sets it to now and the date picker replaces it.
     */
    private long memoTime = 0;
    /**
     * Formats memoTime for tvDate; seconds read 00 once the picker has set the time.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * saveMemo casts each tab fragment to this; a null from get makes the save return without
     * doing anything.
     */
    interface Provider<T> {
        T get();
    }

    /** What the tabs (BaseMemoCreatFragment) implement: the model of their memo type. */
    interface MemoSubmitter<M> extends Provider<M> {
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ContentMemoCreatFather.class);
    }

    /**
     * Prompts only when notifications are off; the positive button passes request code 1000 to
     * NotificationPermissionHelper, and this class handles no result for it.
     */
    private void checkNotificationPermission() {
        if (!NotificationPermissionHelper.isNotificationEnabled(this)) {
            new AlertDialog.Builder(this).setMessage(R.string.dialog_notification_message)
                    .setPositiveButton(R.string.dialog_notification_go, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NotificationPermissionHelper.openNotificationSettings(ContentMemoCreatFather.this, 1000);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null).show();
        }
    }

    // Schedules a reminder at the memo time plus the given offset
    private void scheduleNotification(MemoModel memo, String other, Long offset) {

        // A null offset schedules nothing; the symptoms and hospital tabs always leave it null.
        if (offset == null) {
            return;
        }
        // Example: a createTime of 10:00 with an offset of 1800000 ms fires the alarm at 10:30.
        long time = memo.getCreateTime() + offset;
        Intent intent = new Intent(this, MemoReceiver.class);
        // Medication and cooling memos replace other with a formatted text naming the profile,
        // while custom memos keep the tab's own text; any other type gets an intent with no
        // extras.
        if (memo.getType() == MemoModel.MEMO_TYPE_MEDICATION) {
            intent.putExtra("id", 106);
            intent.putExtra("title", getString(R.string.notification_memo_title1));
            other = getString(R.string.notification_memo_text1, memo.getProfileName());
            intent.putExtra("text", other);
        } else if (memo.getType() == MemoModel.MEMO_TYPE_PHYSICAL_COOLING) {
            intent.putExtra("id", 107);
            intent.putExtra("title", getString(R.string.notification_memo_title2));
            other = getString(R.string.notification_memo_text2, memo.getProfileName());
            intent.putExtra("text", other);
        } else if (memo.getType() == MemoModel.MEMO_TYPE_CUSTOM) {
            intent.putExtra("id", 108);
            intent.putExtra("title", getString(R.string.notification_memo_title3));
            intent.putExtra("text", other);
        }

        // Using memo.getUid() as the request code keeps the alarms of different memos apart, and
        // FLAG_UPDATE_CURRENT replaces the extras if the same code is scheduled again.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, memo.getUid(), intent,
                PendingIntent
                        .FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }

        // setExactAndAllowWhileIdle exists from API 23 and can fire during Doze; older versions
        // fall back to setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    private void updateDateText() {

        binding.tvDate.setText(DATE_FORMAT.format(memoTime));
    }

    private void showDatePicker() {

        // currentDate is also the upper bound of the range, so times after now cannot be picked.
        final Calendar currentDate = Calendar.getInstance();
        final Calendar selectedDate = (Calendar)currentDate.clone();
        selectedDate.setTimeInMillis(memoTime);

        // The picker shows year through minute but no seconds, and the callback zeroes seconds, so
        // memoTime always lands on a whole minute.
        new TimePickerBuilder(this, (date, v) -> {

            selectedDate.setTime(date);
            selectedDate.set(Calendar.SECOND, 0);
            memoTime = selectedDate.getTimeInMillis();
            updateDateText();
        }).setType(new boolean[] {true, true, true, true, true, false})
                .setDate(selectedDate)
                .setRangDate(null, currentDate)
                .build().show();
    }

    private void switchTab(int whichTab) {

        // Without this guard, reselecting the shown tab would run a needless hide and show
        // transaction.
        if (whichTab == currentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.hide(tabs[currentTab]);
        // Tabs are added lazily the first time they are shown and only hidden afterwards, so their
        // input survives switching back and forth.
        if (!tabs[whichTab].isAdded()) {
            ft.add(binding.flCreatFather.getId(), tabs[whichTab]);
        }
        ft.show(tabs[whichTab]).commitAllowingStateLoss();
        currentTab = whichTab;
    }

    @Override
    public void loadData() {

        // The first tab goes in via replace, so it is already added when switchTab later hides it;
        // the other tabs wait until they are first chosen.
        MemoSymptomsFragment fragment = MemoSymptomsFragment.newInstance();
        tabs = new BaseFragment[] {fragment, MemoHospitalFragment.newInstance(), MemoCreatMedicationFragment.newInstance(),
                MemoCreatCoolingFragment.newInstance(), MemoCreatOtherFragment.newInstance(),};

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(binding.flCreatFather.getId(), fragment).show(fragment).commit();

        currentTab = 0;
        // currentTab is set to 0 first, so if the listener fires here, switchTab(0) returns early
        // and only the title changes.
        binding.rg.check(R.id.tv1);
        memoTime = TimeUtil.now();
        updateDateText();

        checkNotificationPermission();
    }

    @Override
    public void initViews() {

        binding.btSave.setOnClickListener(this);
        binding.rlDate.setOnClickListener(this);

        binding.rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                int tabIndex;
                switch (checkedId) {
                    case R.id.tv1:
                        setTitle(R.string.memo_creat_title1);
                        tabIndex = 0;
                        break;
                    case R.id.tv2:
                        setTitle(R.string.memo_creat_title2);
                        tabIndex = 1;
                        break;
                    case R.id.tv3:
                        setTitle(R.string.memo_creat_title3);
                        tabIndex = 2;
                        break;
                    case R.id.tv4:
                        setTitle(R.string.memo_creat_title4);
                        tabIndex = 3;
                        break;
                    case R.id.tv5:
                        setTitle(R.string.memo_creat_title5);
                        tabIndex = 4;
                        break;
                    // Unknown ids return before switchTab, leaving currentTab unchanged.
                    default:
                        return;
                }

                switchTab(tabIndex);
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.content_memo_creat_father;
    }

    @Override
    public void handleExtras(Bundle bundle) {

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btSave) {
            saveMemo();
        } else if (id == R.id.rlDate) {
            showDatePicker();
        }
    }

    /**
     * Returns silently when there is no account, no profile or no model from the current tab;
     * otherwise the loading indicator stays up until the repository callback runs.
     */
    public void saveMemo() {

        AccountSession accountSession = AccountSession.getInstance(this);
        Account account = accountSession.getAccountLiveData().getValue();
        if (account == null) {
            return;
        }

        Profile profile = accountSession.getProfileLiveData().getValue();
        if (profile == null) {
            return;
        }
        MemoModel memo = new MemoModel(account, profile);

        Long offset = null;
        String other = null;
        if (0 == currentTab) {
            memo.setType(MemoModel.MEMO_TYPE_SYMPTOMS);
            // The cast to Provider is checked at run time, but the model type is not: a fragment
            // returning another model fails with ClassCastException at this assignment.
            MemoSymptomsModel model = ((Provider<MemoSymptomsModel>)(tabs[currentTab])).get();
            if (model == null) {
                return;
            }
            memo.setMemoSymptomsModel(model);

        } else if (1 == currentTab) {
            memo.setType(MemoModel.MEMO_TYPE_HOSPITAL);
            MemoHospitalModel model = ((Provider<MemoHospitalModel>)(tabs[currentTab])).get();
            if (model == null) {
                return;
            }
            memo.setMemoHospitalModel(model);

        } else if (2 == currentTab) {
            memo.setType(MemoModel.MEMO_TYPE_MEDICATION);
            MemoMedicationModel model = ((Provider<MemoMedicationModel>)(tabs[currentTab])).get();
            if (model == null) {
                return;
            }
            memo.setMemoMedicationModel(model);
            offset = model.getOffset();
            other = model.getOther();

        } else if (3 == currentTab) {
            // Cooling and custom tabs also produce a MemoMedicationModel stored through
            // setMemoMedicationModel; only the memo type set above tells these kinds apart.
            memo.setType(MemoModel.MEMO_TYPE_PHYSICAL_COOLING);
            MemoMedicationModel model = ((Provider<MemoMedicationModel>)(tabs[currentTab])).get();
            if (model == null) {
                return;
            }
            memo.setMemoMedicationModel(model);
            offset = model.getOffset();
            other = model.getOther();

        } else if (4 == currentTab) {
            memo.setType(MemoModel.MEMO_TYPE_CUSTOM);
            MemoMedicationModel model = ((Provider<MemoMedicationModel>)(tabs[currentTab])).get();
            if (model == null) {
                return;
            }
            memo.setMemoMedicationModel(model);
            offset = model.getOffset();
            other = model.getOther();

        }
        // Stores the processed form of the last device reading if there is one; otherwise the
        // temperature stays unset and the memo view shows "--".
        if (DeviceManager.getInstance(this).getLastTemperature() != null) {
            memo.setTemperature(DeviceManager.getInstance(this).getLastTemperature().getProcessed());
        }
        // The reminder is therefore offset from the picked time, not from the moment of saving.
        memo.setCreateTime(memoTime);
        showDefaultLoading();
        // Copied into final locals so the anonymous callback can capture them.
        final Long finalOffset = offset;
        final String otherText = other;
        DataRepository.getInstance(this).updateMemo(this, memo, new SimpleCallback<MemoModel>(this) {
            @Override
            public void handleResult(NetworkError error) {
                dismissLoading();
                showError(error);
            }

            @Override
            public void handleValue(MemoModel result) {
                dismissLoading();

                // Uses the local memo, not the returned result, for the alarm's time, type and
                // request code.
                scheduleNotification(memo, otherText, finalOffset);

                close();
                // Posted after close so other screens holding memo lists can add the new one.
                EventBus.getDefault().post(new MemoAddedEvent(result));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with AppManager for the activity's lifetime; onDestroy removes it again.
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }
}
