/*
 * Runs the main device screen. It shows the connection state, the latest temperature and its
 * chart, the selected member's avatar, a member picker and a remote-monitoring switch. The
 * presenter built in createPresenter drives the screen through the EquipmentView methods: the
 * show* methods, the setters and the view getters. Taps come in through onClick and onItemClick.
 * State is read from shared singletons: AccountSession holds the account and the selected profile,
 * BleDeviceManager2's static fields hold the connection state, and TemperatureSyncManager holds
 * the running flag. Flipping the switch runs the checks in toggleRemoteMonitor and then saves the
 * profile through DataRepository with a RemoteMonitorCallback, whose tasks start or stop sync on
 * the main thread.
 */
package app.equipment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.brirotro.zalnolia.R;
import app.ble2.BleDeviceManager2;
import app.ble2.ConnectionState;
import app.ble2.TemperatureSyncManager;
import app.api.DataRepository;
import app.concurrent.AppExecutor;
import app.device3.DeviceManager;
import app.error.NetworkError;
import app.error.NetworkUtil;
import com.brirotro.zalnolia.app.equipment.ConnectActivity;
import com.brirotro.zalnolia.app.login.SignUpActivity;
import com.brirotro.zalnolia.app.me.NomalTemperatureGuideActivity;
import com.brirotro.zalnolia.app.me.RemoteGuideActivity;
import com.brirotro.zalnolia.app.me.TemperatureGuideActivity;
import com.brirotro.zalnolia.app.member.MemberAddActivity;
import com.brirotro.zalnolia.app.member.MemberHistoryFatherActivity;
import com.brirotro.zalnolia.app.memo.ContentListFather;
import com.brirotro.zalnolia.app.monitor.MonitorActivity;
import app.mvp.EquipmentView;
import app.mvp.EquipmentPresenting;
import app.session.AccountSession;
import app.session.ProfileManager;
import app.ui.list.MainBottomItem;
import app.ui.list.MemberMainItem;
import com.brirotro.zalnolia.databinding.FragmentEquipmentBinding;
import memo.MemoListFragment;
import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.model.BaseResponeOldModel;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;
import com.brirotro.zalnolia.presenter.EquipmentPresenter;
import ui.base.PresenterFragment;
import util.temperature.TemperatureUtils;
import com.brirotro.zalnolia.widget.ImageRequestBuilder;
import com.brirotro.zalnolia.widget.RequestManagerFactory;
import com.brirotro.zalnolia.widget.WaterLevelDrawable;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import app.callback.ResultCallback;

import util.DensityUtil;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

/**
 * Acts as the presenter's view, as the click listener for every tappable view, and as the item
 * listener for the member list.
 */
public class EquipmentFragment
        extends PresenterFragment<FragmentEquipmentBinding, EquipmentPresenting>
        implements EquipmentView, View.OnClickListener, FlexibleAdapter.OnItemClickListener {

    /**
     * Holds the other members plus a scrollable MainBottomItem footer. Its data set is replaced
     * each time showMemberList runs.
     */
    private FlexibleAdapter<AbstractFlexibleItem> memberAdapter;
    /**
     * Used only for the update stamp in showTemperature. It formats the device's current time, not
     * the time of the reading.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Filled by the profile observer with one item per stored profile. showMemberList copies from
     * it and leaves out the selected profile.
     */
    private List<MemberMainItem> members = new ArrayList<>();
    /**
     * Created lazily in showWaveLoading(true) and released by releaseWaveBall, so it is null whenever
     * the waiting animation is off screen.
     */
    private WaterLevelDrawable waveBallDrawable;

    /**
     * Each fragment builds its own presenter and passes itself as the view the presenter calls
     * back.
     */
    @Override
    public EquipmentPresenting createPresenter() {
        return new EquipmentPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_equipment;
    }

    @Override
    public void onInitViews() {
        // Starts with the wave animation off, which leaves the temperature centre and dot visible.
        showWaveLoading(false);
        // The member list stays hidden until the handle is tapped.
        binding.lvMembers.setVisibility(View.GONE);
        binding.lvMembers.setLayoutManager(new SmoothScrollLinearLayoutManager(getContext()));
        binding.lvMembers.setHasFixedSize(true);
        binding.lvMembers.setItemAnimator(new DefaultItemAnimator());
        // Starts empty, and showMemberList supplies the rows. Passing this routes row taps to
        // onItemClick.
        memberAdapter = new FlexibleAdapter<>(new ArrayList<>(), this);
        // The footer row is the way to add a member. onItemClick opens the add screen when it is
        // tapped.
        memberAdapter.addScrollableFooter(new MainBottomItem());
        binding.lvMembers.setAdapter(memberAdapter);
        // A user's tap on the switch is handled in onClick. The listener below ignores pressed
        // changes, so it only reacts to setChecked calls made in code.
        binding.cbRemoteMonitor.setOnClickListener(this);
        binding.cbRemoteMonitor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Act only when the box disagrees with a known sync state; a null state does
                // nothing. This keeps the status methods, which call setChecked to mirror the sync
                // state, from starting another toggle. A finger's tap (the box pressed) is left to
                // onClick.
                Boolean running = TemperatureSyncManager.getInstance(getContext()).getRunningLiveData().getValue();
                if (running != null && running != isChecked && !buttonView.isPressed()) {
                    toggleRemoteMonitor();
                }
            }
        });
    }

    @Override
    public void initListeners() {
        // The remote-monitor switch is wired in onInitViews, not here.
        binding.ivAvatar.setOnClickListener(this);
        binding.tvName.setOnClickListener(this);
        binding.llHandle.setOnClickListener(this);
        binding.btnMeasure.setOnClickListener(this);
        binding.btnSetting.setOnClickListener(this);
        binding.cvTemp.setOnClickListener(this);
        binding.cvMemo.setOnClickListener(this);
        binding.tvTemp.setOnClickListener(this);
        binding.ivInfo.setOnClickListener(this);
        binding.flWarrning.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMeasure:
                // Actions that need a selected member first send the user to add one when none is
                // selected, then stop.
                if (!ensureProfile()) {
                    return;
                }
                handleConnection();
                break;

            case R.id.btnSetting:
                if (!ensureProfile()) {
                    return;
                }
                DialogFragment alertSettingSheet = AlertSettingSheet.newInstance();
                FragmentManager fragmentManager = getFragmentManager();
                // Throws if the fragment is no longer attached to a fragment manager, so the sheet
                // is never shown without one.
                Objects.requireNonNull(fragmentManager);
                alertSettingSheet.show(fragmentManager, "BottomSettingDialog");
                break;

            case R.id.ivAvatar:
            case R.id.tvName:
                // With a profile selected this does nothing. Without one it opens the add-member
                // screen.
                ensureProfile();
                break;

            case R.id.llHandle:
                // The handle toggles the list according to its current visibility.
                if (binding.lvMembers.getVisibility() == View.VISIBLE) {
                    hideMemberList();
                } else {
                    showMemberList();
                }
                break;

            case R.id.tvTemp:
                if (!ensureProfile()) {
                    return;
                }
                Intent chartIntent = MonitorActivity.createIntent(getContext());
                startActivity(chartIntent);
                break;

            case R.id.cvTemp:
                if (!ensureProfile()) {
                    return;
                }
                // The history screen receives the currently selected profile taken from the
                // session.
                Intent tempListIntent = MemberHistoryFatherActivity.createIntent(
                        getContext(), AccountSession.getInstance(getContext())
                                .getProfileLiveData()
                                .getValue());
                startActivity(tempListIntent);
                break;

            case R.id.cvMemo:
                if (!ensureProfile()) {
                    return;
                }
                Intent memoListIntent = ContentListFather.createIntent(getContext(), MemoListFragment.class);
                startActivity(memoListIntent);
                break;

            case R.id.ivInfo:
                showMainInfoDialog();
                break;

            case R.id.flWarrning:
                // The warning stays hidden until showWarning shows it again.
                binding.flWarrning.setVisibility(View.INVISIBLE);
                break;
            case R.id.cbRemoteMonitor:
                toggleRemoteMonitor();
                break;

            default:
                break;
        }
    }

    /**
     * Runs after a tap has already changed the switch. Its guards run in this order: an account
     * exists, a WeChat login has a phone, no BLE monitoring or connection when turning on, the
     * network is up, and a profile is selected. Every guard that rejects the change unchecks the
     * box, so a rejected change always leaves it unchecked. If all guards pass, the box's value is
     * sent as the requested state.
     */
    private void toggleRemoteMonitor() {
        Account account = AccountSession.getInstance(getContext()).getAccountLiveData().getValue();
        if (account == null) {
            binding.cbRemoteMonitor.setChecked(false);
            return;
        }
        // Only WeChat logins need a bound phone. Other login types skip this check.
        if (account.getLoginType() == Account.LOGIN_TYPE_WECHAT) {
            if (TextUtils.isEmpty(account.getPhone())) {
                showBindPhoneDialog();
                binding.cbRemoteMonitor.setChecked(false);
                return;
            }
        }

        // This check and the next only block turning monitoring on, because they require the box
        // to be checked. Turning it off passes both.
        if (BleDeviceManager2.monitoring && binding.cbRemoteMonitor.isChecked()) {
            showRemoteCheckDialog();
            binding.cbRemoteMonitor.setChecked(false);
            return;
        }

        // Any connection state other than UnConnected also blocks enabling, not just Connected.
        if (BleDeviceManager2.connectionState != ConnectionState.UnConnected && binding.cbRemoteMonitor.isChecked()) {
            showRemoteCheckDialog();
            binding.cbRemoteMonitor.setChecked(false);
            return;
        }

        // 检查网络
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            binding.cbRemoteMonitor.setChecked(false);
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.main_info_no_net_error)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return;
        }

        Profile profile = AccountSession.getInstance(getContext()).getProfileLiveData().getValue();
        if (profile == null) {
            binding.cbRemoteMonitor.setChecked(false);
            return;
        }
        // The clone is what gets saved. The callback tasks later set its monitor flag and hand it
        // to ProfileManager.
        Profile cloneProfile = profile.clone();
        DeviceManager.getInstance(getContext()).requestStatus();
        // Checked means enable and unchecked means disable, as left by the user's tap.
        boolean monitor = binding.cbRemoteMonitor.isChecked();//获取UI的值
        // The loading view stays up until one of the callback's main-thread tasks dismisses it.
        showDefaultLoading();
        DataRepository.getInstance(getContext())
                .saveProfileLocally(this, cloneProfile, monitor, new RemoteMonitorCallback(this, monitor, cloneProfile));
    }

    /**
     * Returns whether a profile is selected. When none is, it also opens the add-member screen, so
     * callers only need to return on false.
     */
    private boolean ensureProfile() {
        Profile profile = AccountSession.getInstance(getContext()).getProfileLiveData().getValue();
        if (profile == null) {
            openAddMember();
            return false;
        }
        return true;
    }

    /**
     * Turns remote monitoring off for the selected profile. It is used from the member-change
     * dialog while sync is running. Unlike toggleRemoteMonitor, it sends the session's own profile
     * object rather than a clone, and it skips the account, phone and network checks.
     */
    private void requestRemoteMonitor() {
        Profile profile = AccountSession.getInstance(getContext()).getProfileLiveData().getValue();
        if (null == profile) {
            return;
        }
        showLoadingDialog(false);
        DataRepository.getInstance(getContext()).saveProfileLocally(this, profile, false, new ResultCallback<BaseResponeOldModel>() {
            @Override
            public void onSuccess(BaseResponeOldModel modelData) {
                // View and sync updates from the result are posted to the main thread.
                AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unchecks the box first, then clears the flag, stops sync and persists
                        // the profile with monitoring off.
                        binding.cbRemoteMonitor.setChecked(false);
                        dismissLoading();
                        profile.setIsMonitorEnabled(0);
                        TemperatureSyncManager.getInstance(getContext()).stop();
                        ProfileManager.getInstance(getContext()).updateProfile(profile);
                    }
                });

            }

            @Override
            public void onError(NetworkError error) {
                AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        showError(error);
                        // On failure the same profile object is marked as monitored again (1), and
                        // the switch is left as it was.
                        profile.setIsMonitorEnabled(1);
                    }
                });
            }
        });
    }

    /**
     * The measure button's action depends on the BLE state after checkBleReady passes. Connected
     * disconnects. UnConnected opens the connect screen unless sync is running, and a null running
     * value counts as not running. Any other state does nothing.
     */
    private void handleConnection() {
        if (!presenter.checkBleReady()) {
            return;
        }
        if (BleDeviceManager2.connectionState == ConnectionState.Connected) {
            DeviceManager.getInstance(getContext()).disconnect();
        } else if (BleDeviceManager2.connectionState == ConnectionState.UnConnected) {
            Boolean running = TemperatureSyncManager.getInstance(getContext()).getRunningLiveData().getValue();
            if (running == null || !running) {
                Intent intent = ConnectActivity.createIntent(getContext());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The looping wave-ball animation is released here as well as when showWaveLoading(false) hides
        // it.
        releaseWaveBall();
        super.onDestroy();
    }

    @Override
    public void showWarning() {
        // Reverses the hiding done by initData and by a tap on the warning.
        binding.flWarrning.setVisibility(View.VISIBLE);
    }

    /**
     * showTemperatureLevel0, showTemperatureNormal, showTemperatureLevel1, showTemperatureLevel2
     * and showTemperatureLevel3 each paint the reading dot and text in one
     * colour: level0, normal blue, level1, level2 and level3 respectively.
     */
    @Override
    public void showTemperatureLevel0() {
        binding.v1.setBackgroundResource(R.drawable.shape_oval_level0);
        binding.tvTemp.setTextColor(ContextCompat.getColor(getContext(), R.color.color_level0));
    }

    @Override
    public void clearChart() {
        binding.baseLineChart.clearData();
    }

    @Override
    public void showTemperatureNormal() {
        binding.v1.setBackgroundResource(R.drawable.shape_oval_nomal);
        binding.tvTemp.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
    }

    @Override
    public void showTemperatureLevel1() {
        binding.v1.setBackgroundResource(R.drawable.shape_oval_level1);
        binding.tvTemp.setTextColor(ContextCompat.getColor(getContext(), R.color.color_level1));
    }

    @Override
    public void showTemperatureLevel2() {
        binding.v1.setBackgroundResource(R.drawable.shape_oval_level2);
        binding.tvTemp.setTextColor(ContextCompat.getColor(getContext(), R.color.color_level2));
    }

    @Override
    public void showTemperatureLevel3() {
        binding.v1.setBackgroundResource(R.drawable.shape_oval_level3);
        binding.tvTemp.setTextColor(ContextCompat.getColor(getContext(), R.color.color_level3));
    }

    /**
     * With true, the temperature centre and dot are swapped for an animated wave ball. With false,
     * that swap is undone and the drawable is freed. Repeated true calls reuse the existing
     * drawable, so its animation is started only once per showing.
     */
    @Override
    public void showWaveLoading(boolean flag) {

        if (flag) {
            binding.rlCenter.setVisibility(View.INVISIBLE);
            binding.v1.setVisibility(View.GONE);
            binding.rlWaveBall.setVisibility(View.VISIBLE);
            if (null == waveBallDrawable) {
                // Initialize the WaveBallDrawable.
                waveBallDrawable = new WaterLevelDrawable(getContext(), R.drawable.ic_circle_blue);
                waveBallDrawable.setText(getString(R.string.equip_text_wait_loading));

                waveBallDrawable.start();
                waveBallDrawable.setLoading(true);
            }
            // Set on every true call, so the image view holds the drawable even when it is reused.
            binding.ivWaveBall.setImageDrawable(waveBallDrawable);
        } else {
            binding.rlWaveBall.setVisibility(View.GONE);
            releaseWaveBall();
            binding.rlCenter.setVisibility(View.VISIBLE);
            binding.v1.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void setName(String text) {
        binding.tvName.setText(text);
    }

    @Override
    public void setDeviceName(String text) {
        binding.tvDeviceName.setText(text);
    }

    @Override
    public void showTemperature(String text) {
        // "N/A" in any letter case clears the update stamp. Any other text gets a fixed label
        // followed by the current device time.
        binding.tvTime.setText(text.equalsIgnoreCase("N/A") ? "" : "更新于\n" + timeFormat.format(new Date()));
        binding.tvTemp.setText(text);
    }

    @Override
    public void setPower(String power) {
        binding.tvPower.setText(power);
    }

    @Override
    public void showTemperatures(List<Temperature> temperatures) {
        binding.baseLineChart.addTemperatures(temperatures);
    }

    /**
     * A null profile shows the add icon and hides the cloud badge. Otherwise, a photo sync time
     * above zero loads the head URL with the account token in an Authorization header, using the
     * default avatar as both placeholder and error image. A null or zero sync time shows the
     * default avatar directly.
     */
    @Override
    public void showProfile(Profile profile) {
        if (profile == null) {
            ImageRequestBuilder<Drawable> requestBuilder = RequestManagerFactory.withFragment(this)
                    .loadResource(R.mipmap.ic_main_add);
            requestBuilder.into(binding.ivAvatar);
            binding.ivCloud.setVisibility(View.GONE);
        } else {
            ImageRequestBuilder<Drawable> requestBuilder;
            if (profile.getPhotoSyncTime() != null && profile.getPhotoSyncTime() > 0) {
                Account account = AccountSession.getInstance(getContext()).getAccountLiveData().getValue();
                // Without an account there is no token, so the avatar is left as it was.
                if (account == null) {
                    return;
                }
                GlideUrl authenticatedGlideUrl = new GlideUrl(profile.getHeadUrl(), new LazyHeaders.Builder()
                        .addHeader("Authorization", account.getToken())
                        .build());
                requestBuilder = RequestManagerFactory.withFragment(this)
                        .loadObject(authenticatedGlideUrl)
                        .placeholderRes(R.mipmap.ic_avatar_default)
                        .errorResource(R.mipmap.ic_avatar_default);
            } else {
                requestBuilder = RequestManagerFactory.withFragment(this)
                        .loadResource(R.mipmap.ic_avatar_default);
            }
            // Both branches skip the load animation when the image lands.
            requestBuilder.dontAnimateRequest()
                    .into(binding.ivAvatar);
        }
    }

    /**
     * showConnecting, showUnconnected, showScanning, showMonitoring and showConnected each set the
     * button text, state label and switch for one connection state. Only showMonitoring checks the
     * switch and shows the cloud badge. Each setChecked passes through the checked-change
     * listener, which acts only on a mismatch with the sync state.
     */
    @Override
    public void showConnecting() {
        binding.btnMeasure.setText(R.string.equip_text_temp_connecting);
        binding.tvConnectState.setText(R.string.equip_text_temp_connecting);
        binding.tvConnectState.setTextColor(ContextCompat.getColor(getContext(), R.color.color_text_black_deep));
        binding.cbRemoteMonitor.setChecked(false);
        binding.ivCloud.setVisibility(View.GONE);
    }

    @Override
    public void showUnconnected() {
        binding.btnMeasure.setText(R.string.equip_text_temp_connect);
        binding.tvConnectState.setText(R.string.equip_text_unconnected);
        binding.tvConnectState.setTextColor(ContextCompat.getColor(getContext(), R.color.color_level3));
        binding.cbRemoteMonitor.setChecked(false);
        binding.ivCloud.setVisibility(View.GONE);
    }

    @Override
    public void setTemperatureType(int type) {
        binding.baseLineChart.setTemperatureType(type);
    }

    @Override
    public void setStartTime(Long time) {
        binding.baseLineChart.setStartTime(time);
    }

    @Override
    public void showScanning() {
        binding.btnMeasure.setText(R.string.equip_text_temp_scaning);
        binding.tvConnectState.setText(R.string.equip_text_temp_scaning);
        binding.tvConnectState.setTextColor(ContextCompat.getColor(getContext(), R.color.color_text_black_deep));
        binding.cbRemoteMonitor.setChecked(false);
        binding.ivCloud.setVisibility(View.GONE);
    }

    public void showGuide() {
        // Public entry that forwards straight to the presenter. It is not one of the
        // view-interface overrides.
        presenter.showGuide();
    }

    @Override
    public void showMonitoring() {
        binding.btnMeasure.setText(R.string.equip_text_temp_monite);
        binding.tvConnectState.setText(R.string.equip_text_temp_monite);
        binding.tvConnectState.setTextColor(ContextCompat.getColor(getContext(), R.color.color_text_black_deep));
        binding.cbRemoteMonitor.setChecked(true);
        binding.ivCloud.setVisibility(View.VISIBLE);
    }

    @Override
    public void showConnected() {
        binding.btnMeasure.setText(R.string.equip_text_temp_disconnect);
        binding.tvConnectState.setText(R.string.equip_text_connected);
        binding.tvConnectState.setTextColor(ContextCompat.getColor(getContext(), R.color.color_text_black_deep));
        binding.cbRemoteMonitor.setChecked(false);
        binding.ivCloud.setVisibility(View.GONE);
    }

    /**
     * Each getter hands the presenter a fixed layout view.
     */
    @Override
    public View getTemperatureCardView() {
        return binding.cvTemp;
    }

    @Override
    public View getMemoView() {
        return binding.cvMemo;
    }

    @Override
    public View getRemoteMonitorView() {
        return binding.cbRemoteMonitor;
    }

    @Override
    public View getPowerView() {
        return binding.tvPower;
    }

    @Override
    public View getConnectStateView() {
        return binding.tvConnectState;
    }

    @Override
    public View getInfoView() {
        return binding.ivInfo;
    }

    @Override
    public View getAvatarView() {
        return binding.rlAvatar;
    }

    @Override
    public View getTemperatureCircleView() {
        return binding.v1;
    }

    /**
     * Always returns false. A member tap while sync is running asks to stop monitoring. While
     * Connected, it asks before switching. Otherwise it selects the member and closes the list. A
     * footer tap opens the add-member screen and closes the list.
     */
    @Override
    public boolean onItemClick(View view, int position) {
        AbstractFlexibleItem adapterItem = memberAdapter.getItem(position);
        // Returns false with no action if no item is found at that position.
        if (adapterItem == null) {
            return false;
        }
        if (adapterItem instanceof MemberMainItem) {
            MemberMainItem memberItem = (MemberMainItem) adapterItem;
            Boolean running = TemperatureSyncManager.getInstance(getContext()).getRunningLiveData().getValue();
            if (running != null && running) {
                // Confirming calls requestRemoteMonitor, which stops monitoring for the current
                // profile. The tapped profile is not selected by this dialog.
                showMonitorChangeDialog(memberItem.getProfile());
                return false;
            }
            if (BleDeviceManager2.connectionState == ConnectionState.Connected) {
                showChangeProfileDialog(memberItem.getProfile());
                return false;
            } else {
                // The dialog paths return early, so only this branch and the footer reach the
                // list-closing click below.
                AccountSession.getInstance(getContext()).selectProfile(memberItem.getProfile());
            }
        } else if (adapterItem instanceof MainBottomItem) {
            openAddMember();
        }
        // The list is visible whenever a row is tapped, so this click on the handle hides it.
        binding.llHandle.performClick();
        return false;
    }

    /**
     * Detaches the drawable from the image view before releasing it, then clears the field so the
     * next showWaveLoading(true) builds a fresh one. A second call finds null and does nothing.
     */
    private void releaseWaveBall() {
        if (null != waveBallDrawable) {
            binding.ivWaveBall.setImageDrawable(null);
            waveBallDrawable.release();
            waveBallDrawable = null;
        }
    }

    /**
     * Shown when switching members while a device is Connected. Confirming selects the profile and
     * closes the list, and cancelling leaves both as they are.
     */
    private void showChangeProfileDialog(Profile profile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.main_change_profile_dialog_message2)
                .setNegativeButton(R.string.main_change_profile_dialog_cancel, null)
                .setPositiveButton(R.string.main_change_profile_dialog_change, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountSession.getInstance(getContext()).selectProfile(profile);
                        binding.llHandle.performClick();
                    }
                });
        builder.show();
    }

    /**
     * Shown when switching members while sync is running. Confirming only turns monitoring off,
     * through requestRemoteMonitor.
     */
    private void showMonitorChangeDialog(Profile profile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.main_change_profile_dialog_message)
                .setNegativeButton(R.string.main_change_profile_dialog_cancel, null)
                .setPositiveButton(R.string.main_change_profile_dialog_change, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestRemoteMonitor();
                    }
                });
        builder.show();
    }

    /**
     * Rebuilds members from scratch on each change, with one item per stored profile. A null or
     * empty list leaves it empty. The adapter is not touched here, so new items appear the next
     * time showMemberList runs. Using this fragment as the lifecycle owner ties the subscription
     * to its lifecycle.
     */
    private void observeProfiles() {
        ProfileManager.getInstance(getContext())
                .getProfilesLiveData()
                .observe(this, new Observer<List<Profile>>() {
                    @Override
                    public void onChanged(List<Profile> dbProfiles) {
                        members.clear();
                        if (dbProfiles != null && dbProfiles.size() > 0) {
                            for (Profile profile : dbProfiles) {
                                members.add(new MemberMainItem(profile));
                            }
                        }
                    }
                });
    }

    private void openAddMember() {
        Intent intent = new Intent(getContext(), MemberAddActivity.class);
        startActivity(intent);
    }

    @Override
    public void initData() {
        super.initData();
        // The warning starts hidden, and only showWarning shows it.
        binding.flWarrning.setVisibility(View.INVISIBLE);
        // Registers the observer that keeps members filled for the picker.
        observeProfiles();
    }

    /**
     * Needs a selected profile. ensureProfile returns early without one, so the loop below can
     * read the profile's id.
     */
    private void showMemberList() {
        if (!ensureProfile()) {
            return;
        }
        binding.lvMembers.setVisibility(View.VISIBLE);
        binding.tvSelecte.setText(R.string.equip_text_select_member2);
        DensityUtil.setCompoundDrawable(binding.tvSelecte, R.mipmap.ic_pull_up, DensityUtil.DRAWABLE_POSITION);
        List<AbstractFlexibleItem> items = new ArrayList<>();
        // Copies members in order, skipping the selected profile by id. ObjectsCompat.equals
        // treats two null ids as equal, so such a member is skipped too.
        for (int i = 0; i < members.size(); i++) {
            MemberMainItem mainItem = members.get(i);
            Profile profile = AccountSession.getInstance(getContext()).getProfileLiveData().getValue();
            if (!ObjectsCompat.equals(mainItem.getProfile().getProfileId(), profile.getProfileId())) {
                items.add(mainItem);
            }
        }
        memberAdapter.updateDataSet(items);
        // Four or more rows get a fixed height of 320 dp so the list scrolls, while fewer rows
        // wrap their content. For example, 5 other members give 320 dp and 3 give wrap content.
        if (items.size() >= 4) {
            LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) binding.lvMembers.getLayoutParams());
            layoutParams.height = DensityUtil.dpToPx(getContext(), 320.0F);
            binding.lvMembers.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) binding.lvMembers.getLayoutParams());
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            binding.lvMembers.setLayoutParams(layoutParams);
        }
    }

    private void hideMemberList() {
        // Undoes showMemberList's visibility, label and arrow icon, but leaves the adapter's rows
        // in place.
        binding.lvMembers.setVisibility(View.GONE);
        binding.tvSelecte.setText(R.string.equip_text_select_member);
        DensityUtil.setCompoundDrawable(binding.tvSelecte, R.mipmap.ic_pull_down, DensityUtil.DRAWABLE_POSITION);
    }

    /**
     * Builds the info dialog from an inflated layout. It fills in the 34 and 42 bounds in the
     * profile's unit, then sets three texts that each carry one tappable phrase opening a guide
     * screen.
     */
    private void showMainInfoDialog() {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_main_info, null);
        TextView tvL = dialogView.findViewById(R.id.tvL);
        TextView tvH = dialogView.findViewById(R.id.tvH);
        TextView tvLevel = dialogView.findViewById(R.id.tvLevel);
        TextView tvRefence = dialogView.findViewById(R.id.tvRefence);
        TextView tvRemote = dialogView.findViewById(R.id.tvRemote);

        Profile profile = AccountSession.getInstance(getContext()).getProfileLiveData().getValue();
        // No selected profile falls back to Celsius, the same as the degrees show type.
        if (profile == null || profile.getTemperatureShowType() == Profile.TEMPERATURE_SHOW_DEGREES) {
            tvL.setText(getString(
                    R.string.main_info_dialog_info3,
                    TemperatureUtils.CELSIUS_FORMAT.format(34L)
            ));

            String tmpH = getString(
                    R.string.main_info_dialog_info4,
                    TemperatureUtils.CELSIUS_FORMAT.format(42L)
            );
            tvH.setText(tmpH);
        } else {
            // Both branches use the same two Celsius values, converted here before being formatted
            // as Fahrenheit.
            tvL.setText(getString(
                    R.string.main_info_dialog_info3,
                    TemperatureUtils.FAHRENHEIT_FORMAT.format(TemperatureUtils.celsiusToFahrenheit(34.0F))
            ));

            String tmpH = getString(
                    R.string.main_info_dialog_info4,
                    TemperatureUtils.FAHRENHEIT_FORMAT.format(TemperatureUtils.celsiusToFahrenheit(42.0F))
            );
            tvH.setText(tmpH);
        }

        String info5 = getString(R.string.main_info_dialog_info5);
        String info6 = getString(R.string.main_info_dialog_info6);
        // The link covers the first place the short string appears in the long one, so the short
        // string must occur inside the long one. For example, a 6-character phrase found at index
        // 10 gives start 10 and end 16.
        int start = info5.indexOf(info6);
        int end = start + info6.length();
        SpannableString spannableString = new SpannableString(info5);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(TemperatureGuideActivity.createIntent(getContext()));
            }
        };
        spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvLevel.setText(spannableString);
        // LinkMovementMethod lets the text view pass taps on to the clickable span. The same step
        // follows each of the other two spans.
        tvLevel.setMovementMethod(LinkMovementMethod.getInstance());

        String refInfo8 = getString(R.string.main_info_dialog_info8);
        String refInfo9 = getString(R.string.main_info_dialog_info9);
        // The other two links reuse start and end, recomputed for each string pair.
        start = refInfo8.indexOf(refInfo9);
        end = start + refInfo9.length();
        SpannableString refSpan = new SpannableString(refInfo8);
        ClickableSpan refClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(NomalTemperatureGuideActivity.newIntent(getContext()));
            }
        };
        refSpan.setSpan(refClickSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvRefence.setText(refSpan);
        tvRefence.setMovementMethod(LinkMovementMethod.getInstance());


        String remInfo10 = getString(R.string.main_info_dialog_info10);
        String remInfo11 = getString(R.string.main_info_dialog_info11);
        start = remInfo10.indexOf(remInfo11);
        end = start + remInfo11.length();
        SpannableString remSpan = new SpannableString(remInfo10);
        ClickableSpan remClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(RemoteGuideActivity.newIntent(getContext()));
            }
        };
        remSpan.setSpan(remClickSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvRemote.setText(remSpan);
        tvRemote.setMovementMethod(LinkMovementMethod.getInstance());

        new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void showBindPhoneDialog() {
        // Offers to open the sign-up screen with the extra type set to 2, while cancel just closes
        // the dialog.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.dialog_remote_bind_phone)
                .setPositiveButton(R.string.dialog_remote_go_bind, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getContext(), SignUpActivity.class);
                        intent.putExtra("type", 2);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showRemoteCheckDialog() {
        // Its one button only closes the dialog.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.dialog_remote_check)
                .setPositiveButton(R.string.dialog_remote_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }
}
