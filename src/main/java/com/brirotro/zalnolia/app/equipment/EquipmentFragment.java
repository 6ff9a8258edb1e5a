package com.brirotro.zalnolia.app.equipment;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.brirotro.baselibrary.base.MVPBaseFragment;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.login.SignUpActivity;
import com.brirotro.zalnolia.app.me.NomalTemperatureGuideActivity;
import com.brirotro.zalnolia.app.me.RemoteGuideActivity;
import com.brirotro.zalnolia.app.me.TemperatureGuideActivity;
import com.brirotro.zalnolia.app.member.MemberAddActivity;
import com.brirotro.zalnolia.app.member.MemberHistoryFatherActivity;
import com.brirotro.zalnolia.app.memo.ContentListFather;
import com.brirotro.zalnolia.app.memo.ContentMemoList;
import com.brirotro.zalnolia.app.monitor.MonitorActivity;
import com.brirotro.zalnolia.databinding.FragmentEquipmentBinding;
import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.model.BaseResponeOldModel;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;
import com.brirotro.zalnolia.presenter.EquipmentPresenter;

import common.core.app.api.RemoteMonitorApi;
import common.core.app.contract.EquipmentContract;
import common.core.app.device.ConnectState;
import common.core.app.device.DeviceStatus;
import common.core.app.device.RemoteMonitorManager;
import common.core.app.device.manager.DeviceManager;
import common.core.app.item.AddMemberItem;
import common.core.app.item.MemberItem;
import common.core.app.repository.ProfileRepository;
import common.core.app.repository.UserRepository;
import common.core.app.ui.ImageLoader;
import common.core.app.ui.WaveBallDrawable;
import common.core.app.util.TemperatureUtils;
import common.core.base.callback.ResponseCallback;
import common.core.base.net.NetworkUtils;
import common.core.base.net.RequestError;
import common.core.base.thread.TaskExecutor;
import common.core.base.util.ViewUtils;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import f.d.a.t.p.j_2;

import g.a.b.c_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Every view tap is routed through the single onClick switch. The fragment also implements c_2.z
 * through the method y below and passes itself to the c_2 adapter built in initBindingViews.
 */
public class EquipmentFragment extends MVPBaseFragment<FragmentEquipmentBinding, EquipmentContract.Presenter>
        implements EquipmentContract.View, View.OnClickListener, c_2.z {
    /**
     * Null while the waiting wave is hidden. showWaveLoading(true) creates it on first use, and
     * releaseWaveBall releases it and sets it back to null, both when the wave is hidden and in
     * onDestroy.
     */
    private WaveBallDrawable waveBallDrawable;
    /**
     * Holds one MemberItem per stored profile, including the current one. observeProfiles rebuilds
     * it on every change, and expandMemberList reads it and filters out the current profile each
     * time the list is opened.
     */
    private List<MemberItem> memberList = new ArrayList<>();
    /**
     * Built in initBindingViews with an empty list. expandMemberList hands it a freshly filtered
     * list each time the member list is expanded.
     */
    private c_2<g.a.b.h.c_2> memberAdapter;
    /**
     * Used only by showTemperature to print the clock time next to a reading, in the
     * year/month/day hour:minute:second pattern shown.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    @Override
    public EquipmentContract.Presenter createPresenter() {
        return new EquipmentPresenter(this);
    }

    @Override
    public void initBindingViews() {
        // The screen starts with the wave hidden and the member list collapsed. Calling this while
        // no drawable exists yet only switches visibilities, because releaseWaveBall skips a null
        // drawable.
        showWaveLoading(false);
        binding.lvMembers.setVisibility(View.GONE);
        binding.lvMembers.setLayoutManager(new SmoothScrollLinearLayoutManager(getContext()));
        binding.lvMembers.setHasFixedSize(true);
        binding.lvMembers.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with an empty list and this fragment as its second argument, and an
        // AddMemberItem is passed to a1 before the adapter is attached to the RecyclerView.
        memberAdapter = new c_2<>(new ArrayList<>(), this);
        memberAdapter.a1(new AddMemberItem());
        binding.lvMembers.setAdapter(memberAdapter);
        // The checkbox gets two listeners. A finger's tap reaches onClick, which calls
        // onRemoteMonitorClicked. Changes made in code through setChecked reach the checked-change
        // listener below.
        binding.cbRemoteMonitor.setOnClickListener(this);
        // The listener acts only when the new checked value differs from the remote monitoring
        // state. The show* methods call setChecked to mirror that state, and when the value
        // already matches, no request is repeated. A null state means unknown, and nothing
        // happens. A finger's tap (the box pressed) is left to onClick.
        binding.cbRemoteMonitor.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Boolean isReconnecting =
                                RemoteMonitorManager.getInstance(getContext()).getMonitoringState().getValue();

                        if (isReconnecting != null && isReconnecting != isChecked && !buttonView.isPressed()) {
                            onRemoteMonitorClicked();
                        }
                    }
                });
    }

    @Override
    public void initListeners() {
        // Each of these views sends its tap to onClick, where the view id picks the action.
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
    public int getLayoutId() {
        return R.layout.fragment_equipment;
    }

    @Override
    public void initData() {
        super.initData();
        // INVISIBLE hides the warning but keeps its space in the layout. showWarning makes it
        // visible, and a tap on it hides it again.
        binding.flWarrning.setVisibility(View.INVISIBLE);
        observeProfiles();
    }

    public void refresh() {
        // Hands the reload to the presenter, which reports back through the view methods of this
        // class.
        presenter.refresh();
    }

    @Override
    public void showAvatar(Profile profile) {
        // With no profile selected, the avatar becomes the add icon and the cloud marker is
        // hidden.
        if (profile == null) {
            ImageLoader.with(this)
                    .load(R.mipmap.ic_main_add)
                    .into(binding.ivAvatar);
            binding.ivCloud.setVisibility(View.GONE);
        } else {
            // A profile whose photo has been synced loads its head image from the server. Any
            // other profile gets the bundled default avatar.
            if (isHeadPhotoChanged(profile)) {
                Account account =
                        UserRepository.getInstance(getContext()).getAccount().getValue();
                // Without an account nothing is loaded here, so the avatar keeps whatever image it
                // already had.
                if (account != null) {
                    // The head URL is wrapped together with an "Authorization" entry holding the
                    // account token, so the image is requested with that token. The placeholder
                    // and error images fall back to the default avatar.
                    f.d.a.t.p.g_2 glideUrl =
                            new f.d.a.t.p.g_2(
                                    profile.getHeadUrl(),
                                    new j_2.a_2()
                                            .b("Authorization", account.getToken())
                                            .c());
                    ImageLoader.with(this)
                            .load(glideUrl)
                            .placeholder(R.mipmap.ic_avatar_default)
                            .error(R.mipmap.ic_avatar_default)
                            .circleCrop()
                            .into(binding.ivAvatar);
                }
            } else {
                ImageLoader.with(this)
                        .load(R.mipmap.ic_avatar_default)
                        .circleCrop()
                        .into(binding.ivAvatar);
            }
        }
    }

    /**
     * True only when the sync time is present and positive. For example, a null or 0 sync time
     * gives false, and showAvatar then uses the default avatar.
     */
    private boolean isHeadPhotoChanged(Profile profile) {
        return profile.getPhotoSyncTime() != null && profile.getPhotoSyncTime() > 0;
    }

    @Override
    public void setDeviceName(String name) {
        binding.tvDeviceName.setText(name);
    }

    @Override
    public void setPower(String value) {
        binding.tvPower.setText(value);
    }

    @Override
    public void setName(String name) {
        binding.tvName.setText(name);
    }

    @Override
    public void setStartTime(Long startTime) {
        binding.baseLineChart.setStartTime(startTime);
    }

    /**
     * Appends a single point to the chart. setTemperatures replaces the whole series, and
     * clearChart empties it.
     */
    @Override
    public void addTemperature(@NonNull Temperature temp) {
        binding.baseLineChart.addData(temp);
    }

    @Override
    public void showTemperatureLevel0() {
        // Each level method pairs a circle drawable with a matching text color for the reading.
        // Only the most recent call shows, because every method sets both views.
        binding.v1.setBackgroundResource(R.drawable.shape_oval_level0);
        binding.tvTemp.setTextColor(ContextCompat.getColor(getContext(), R.color.color_level0));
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

    @Override
    public View getInfoView() {
        // These getters satisfy EquipmentContract.View by handing out the bound views themselves
        // rather than copies.
        return binding.ivInfo;
    }

    @Override
    public View getRemoteMonitorView() {
        return binding.cbRemoteMonitor;
    }

    @Override
    public View getConnectStateView() {
        return binding.tvConnectState;
    }

    @Override
    public View getMemoView() {
        return binding.cvMemo;
    }

    @Override
    public View getTemperatureCircleView() {
        return binding.v1;
    }

    @Override
    public View getTemperatureCardView() {
        return binding.cvTemp;
    }

    @Override
    public View getAvatarView() {
        return binding.rlAvatar;
    }

    @Override
    public View getPowerView() {
        return binding.tvPower;
    }

    @Override
    public void showUnconnected() {
        binding.btnMeasure.setText(R.string.equip_text_temp_connect);
        binding.tvConnectState.setText(R.string.equip_text_unconnected);
        binding.tvConnectState.setTextColor(
                ContextCompat.getColor(getContext(), R.color.color_level3));
        // Every connection state except monitoring unchecks the remote box and hides the cloud
        // marker. The unconnected state alone uses the level3 color for its status text.
        binding.cbRemoteMonitor.setChecked(false);
        binding.ivCloud.setVisibility(View.GONE);
    }

    @Override
    public void showConnected() {
        binding.btnMeasure.setText(R.string.equip_text_temp_disconnect);
        binding.tvConnectState.setText(R.string.equip_text_connected);
        binding.tvConnectState.setTextColor(
                ContextCompat.getColor(getContext(), R.color.color_text_black_deep));
        binding.cbRemoteMonitor.setChecked(false);
        binding.ivCloud.setVisibility(View.GONE);
    }

    @Override
    public void showMonitoring() {
        binding.btnMeasure.setText(R.string.equip_text_temp_monite);
        binding.tvConnectState.setText(R.string.equip_text_temp_monite);
        binding.tvConnectState.setTextColor(
                ContextCompat.getColor(getContext(), R.color.color_text_black_deep));
        // This is the only state that checks the remote box and shows the cloud marker.
        binding.cbRemoteMonitor.setChecked(true);
        binding.ivCloud.setVisibility(View.VISIBLE);
    }


    @Override
    public void showWaveLoading(boolean isShow) {
        if (isShow) {
            // While waiting, the center readout is made invisible and the temperature circle is
            // removed from the layout, so the wave ball takes their place.
            binding.rlCenter.setVisibility(View.INVISIBLE);
            binding.v1.setVisibility(View.GONE);
            binding.rlWaveBall.setVisibility(View.VISIBLE);
            // The drawable is built once and reused across repeated show calls until
            // showWaveLoading(false) releases it.
            if (waveBallDrawable == null) {
                waveBallDrawable = new WaveBallDrawable(getContext(), R.drawable.ic_circle_blue);
                waveBallDrawable.setText(getString(R.string.equip_text_wait_loading));
                waveBallDrawable.setWaveVisible(true);
                waveBallDrawable.setAnimEnabled(true);
            }
            binding.ivWaveBall.setImageDrawable(waveBallDrawable);
        } else {
            binding.rlWaveBall.setVisibility(View.GONE);
            // Hiding the wave releases the drawable, so the next showWaveLoading(true) builds a
            // new one.
            releaseWaveBall();
            binding.rlCenter.setVisibility(View.VISIBLE);
            binding.v1.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showConnecting() {
        binding.btnMeasure.setText(R.string.equip_text_temp_connecting);
        binding.tvConnectState.setText(R.string.equip_text_temp_connecting);
        binding.tvConnectState.setTextColor(
                ContextCompat.getColor(getContext(), R.color.color_text_black_deep));
        binding.cbRemoteMonitor.setChecked(false);
        binding.ivCloud.setVisibility(View.GONE);
    }

    @Override
    public void showScanning() {
        binding.btnMeasure.setText(R.string.equip_text_temp_scaning);
        binding.tvConnectState.setText(R.string.equip_text_temp_scaning);
        binding.tvConnectState.setTextColor(
                ContextCompat.getColor(getContext(), R.color.color_text_black_deep));
        binding.cbRemoteMonitor.setChecked(false);
        binding.ivCloud.setVisibility(View.GONE);
    }

    @Override
    public void showTemperature(String s) {
        // A reading of "N/A", in any letter case, clears the timestamp. Any other reading is
        // stamped with a fixed prefix, a newline and the current clock time, so the stamp records
        // when the text was shown and not a time taken from the reading.
        if (s.equalsIgnoreCase("N/A")) {
            binding.tvTime.setText("");
        } else {
            binding.tvTime.setText("\u66f4\u65b0\u4e8e\n" + timeFormat.format(new Date()));
        }
        binding.tvTemp.setText(s);
    }

    @Override
    public void setTemperatures(@NonNull List<Temperature> temperateList) {
        binding.baseLineChart.setData(temperateList);
    }

    @Override
    public void setTemperatureType(int type) {
        binding.baseLineChart.setTemperatureType(type);
    }

    @Override
    public void clearChart() {
        binding.baseLineChart.clear();
    }

    @Override
    public void showWarning() {
        binding.flWarrning.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {

        // Cases that call checkProfileSelected return as soon as no profile is selected, after
        // that method has opened the member-add screen. The info, warning, handle and
        // remote-monitor cases skip this gate here.
        switch (view.getId()) {
            case R.id.ivAvatar:
            case R.id.tvName:
                if (!checkProfileSelected()) return;
                break;
            case R.id.llHandle:
                // The handle toggles the list by its current visibility. Both y and the
                // change-profile dialog reuse this branch through performClick to collapse the
                // list.
                if (binding.lvMembers.getVisibility() == View.VISIBLE) {
                    collapseMemberList();
                } else {
                    expandMemberList();
                }
                break;
            case R.id.btnMeasure:
                if (!checkProfileSelected()) return;
                toggleConnection();
                break;
            case R.id.btnSetting:
                if (!checkProfileSelected()) return;
                BottomSettingDialog.newInstance()
                        .show(Objects.requireNonNull(getFragmentManager()), "BottomSettingDialog");
                break;
            case R.id.cbRemoteMonitor:
                // CompoundButton toggles its checked state before calling the click listener, so
                // onRemoteMonitorClicked reads the state the user just asked for.
                onRemoteMonitorClicked();
                break;
            case R.id.cvMemo:
                if (!checkProfileSelected()) return;
                startActivity(ContentListFather.newIntent(getContext(), ContentMemoList.class));
                break;
            case R.id.cvTemp:
                if (!checkProfileSelected()) return;
                startActivity(
                        MemberHistoryFatherActivity.newIntent(
                                getContext(), UserRepository.getInstance(getContext()).getCurrentProfile().getValue()));
                break;
            case R.id.tvTemp: {
                if (!checkProfileSelected()) return;
                startActivity(MonitorActivity.newIntent(getContext()));
            }
            break;
            case R.id.ivInfo: {
                showInfoDialog();
            }
            break;
            case R.id.flWarrning: {
                binding.flWarrning.setVisibility(View.INVISIBLE);
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        releaseWaveBall();
        super.onDestroy();
    }

    /**
     * The checkbox value at entry is taken as the requested state. Each failed check forces the
     * box back to unchecked and stops here. For example, ticking the box with no network shows the
     * no-network dialog and unchecks it. When every check passes, a request is sent and the box
     * keeps its value until the callback reports back.
     */
    private void onRemoteMonitorClicked() {
        // 1. 获取当前账号信息
        Account account = UserRepository.getInstance(getContext()).getAccount().getValue();
        if (account == null) {
            binding.cbRemoteMonitor.setChecked(false);
            return;
        }

        // 2. 登录类型为3且未绑定手机号时，需要先绑定手机号
        if (account.getLoginType() == Account.LOGIN_TYPE_WECHAT) {
            if (TextUtils.isEmpty(account.getPhone())) {
                showBindPhoneDialog();
                binding.cbRemoteMonitor.setChecked(false);
                return;
            }
        }

        // 3. 设备状态不允许时不能开启远程监护
        if (DeviceStatus.isBusy && binding.cbRemoteMonitor.isChecked()) {
            showRemoteCheckDialog();
            binding.cbRemoteMonitor.setChecked(false);
            return;
        }
        if (DeviceStatus.connectState != ConnectState.UnConnected && binding.cbRemoteMonitor.isChecked()) {
            showRemoteCheckDialog();
            binding.cbRemoteMonitor.setChecked(false);
            return;
        }

        // 4. 检查网络
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            binding.cbRemoteMonitor.setChecked(false);
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.main_info_no_net_error)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return;
        }

        // 5. 提交服务器
        Profile currentProfile = UserRepository.getInstance(getContext()).getCurrentProfile().getValue();
        if (currentProfile == null) {
            binding.cbRemoteMonitor.setChecked(false);
            return;
        }

        // The callback edits and saves this clone, so the repository's current profile object is
        // not changed until updateProfile stores the copy.
        final Profile profile = currentProfile.clone();
        // Device scanning is stopped before the monitoring request is sent.
        DeviceManager.getInstance(getContext()).stopScan();
        // The requested state is captured before the asynchronous call. The callback applies this
        // value, not whatever the box shows when the response arrives.
        final boolean monitorEnabled = binding.cbRemoteMonitor.isChecked();
        // The loading dialog is dismissed by MonitorSuccessTask or MonitorErrorTask once the
        // request finishes.
        showLoadingDialog();
        RemoteMonitorApi.getInstance(getContext())
                .setRemoteMonitor(
                        this,
                        profile,
                        monitorEnabled,
                        new MonitorCallback(this, monitorEnabled, profile));
    }

    /**
     * Returns true when a current profile exists. Otherwise it opens the member-add screen and
     * returns false, so callers can bail out with a single check.
     */
    private boolean checkProfileSelected() {
        Profile profile = UserRepository.getInstance(getContext()).getCurrentProfile().getValue();
        if (profile == null) {
            openMemberAdd();
            return false;
        }
        return true;
    }

    private void openMemberAdd() {
        startActivity(new Intent(getContext(), MemberAddActivity.class));
    }

    /**
     * Called only from the confirm button of showChangeMonitorDialog. It sends a request to turn
     * monitoring off for the live current profile object, without making a clone first.
     */
    private void disableProfileMonitor() {
        Profile profile = UserRepository.getInstance(getContext()).getCurrentProfile().getValue();
        if (profile == null) {
            return;
        }

        showProgressDialog(false);

        RemoteMonitorApi.getInstance(getContext())
                .setRemoteMonitor(
                        this,
                        profile,
                        false,
                        new ResponseCallback<BaseResponeOldModel>() {
                            @Override
                            public void onError(RequestError error) {
                                TaskExecutor.getInstance()
                                        .runOnMainThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissLoadingDialog();
                                                        showError(error);
                                                        // On error the flag on the profile object is set
                                                        // back to 1. The checkbox and the monitor manager
                                                        // are left unchanged.
                                                        profile.setIsMonitorEnabled(1);
                                                    }
                                                });
                            }

                            @Override
                            public void onSuccess(@Nullable BaseResponeOldModel body) {
                                TaskExecutor.getInstance()
                                        .runOnMainThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // On success the box is unchecked, monitoring is
                                                        // stopped, and the profile is saved with its flag
                                                        // set to 0.
                                                        binding.cbRemoteMonitor.setChecked(false);
                                                        dismissLoadingDialog();
                                                        profile.setIsMonitorEnabled(0);
                                                        RemoteMonitorManager.getInstance(getContext())
                                                                .stopMonitor();
                                                        ProfileRepository.getInstance(getContext())
                                                                .updateProfile(profile);
                                                    }
                                                });
                            }
                        });
    }

    private void releaseWaveBall() {
        // The drawable is detached from the ImageView before it is released, and the field is
        // cleared so repeated calls do nothing.
        if (waveBallDrawable != null) {
            binding.ivWaveBall.setImageDrawable(null);
            waveBallDrawable.release();
            waveBallDrawable = null;
        }
    }

    private void collapseMemberList() {
        // Collapsing restores the "select member" label and the pull-down arrow.
        binding.lvMembers.setVisibility(View.GONE);
        binding.tvSelecte.setText(R.string.equip_text_select_member);
        ViewUtils.setDrawable(
                binding.tvSelecte,
                R.mipmap.ic_pull_down,
                ViewUtils.POSITION_RIGHT);
    }

    private void expandMemberList() {
        // Expanding also requires a profile. Without one, the member-add screen opens and the list
        // stays collapsed.
        if (!checkProfileSelected()) return;
        binding.lvMembers.setVisibility(View.VISIBLE);
        binding.tvSelecte.setText(R.string.equip_text_select_member2);
        ViewUtils.setDrawable(
                binding.tvSelecte,
                R.mipmap.ic_pull_up,
                ViewUtils.POSITION_RIGHT);

        // Collects every member except the current one, compared by profile id through
        // ObjectsCompat.equals, which treats two null ids as equal. For members A, B and C with B
        // current, the list holds A and C. The profile is read again on each pass, and
        // checkProfileSelected above has just confirmed that it is not null.
        List<g.a.b.h.c_2> other = new ArrayList<>();
        for (int i = 0; i < memberList.size(); i++) {
            MemberItem item = memberList.get(i);
            Profile profile = UserRepository.getInstance(getContext()).getCurrentProfile().getValue();
            if (!ObjectsCompat.equals(item.getProfile().getProfileId(), profile.getProfileId())) {
                other.add(item);
                // 如果选中的和之前不是同一个受试者
            }
        }
        // The filtered list, which leaves out the current profile, is handed to W4.
        memberAdapter.W4(other);

        // Four or more other members fix the list at 320dp, converted to pixels through dp2px.
        // Fewer members let it wrap its content. For example, five profiles with one current leave
        // four others, so the height is fixed.
        if (other.size() >= 4) {
            // 条目不少于4个时固定列表高度
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.lvMembers.getLayoutParams();
            params.height = ViewUtils.dp2px(getContext(), 320);
            binding.lvMembers.setLayoutParams(params);
        } else {
            // 高度自适应
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.lvMembers.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            binding.lvMembers.setLayoutParams(params);
        }
    }

    /**
     * Uses the fragment as lifecycle owner, so updates arrive only while it is active. onChanged
     * only rebuilds memberList and never touches the adapter, so an open list picks up changes the
     * next time it is expanded.
     */
    private void observeProfiles() {
        ProfileRepository.getInstance(getContext())
                .getProfiles()
                .observe(
                        this,
                        new Observer<List<Profile>>() {
                            @Override
                            public void onChanged(@Nullable List<Profile> profiles) {
                                memberList.clear();
                                // A null or empty profile list leaves memberList empty, and the
                                // expanded list then shows no members.
                                if (profiles != null && profiles.size() > 0) {
                                    for (Profile profile : profiles) {
                                        MemberItem memberItem =
                                                new MemberItem(profile);
                                        memberList.add(memberItem);
                                    }
                                }
                            }
                        });
    }

    @Override
    public boolean y(View view, int position) {
        g.a.b.h.c_2 item = memberAdapter.u2(position);
        if (item == null) return false;
        if (item instanceof MemberItem) {
            MemberItem profileItem = (MemberItem) item;
            // 正在远程上传的不能切换
            Boolean isReconnecting =
                    RemoteMonitorManager.getInstance(getContext()).getMonitoringState().getValue();
            if (isReconnecting != null && isReconnecting) {
                showChangeMonitorDialog(profileItem.getProfile());
                return false;
            }

            // 设备已连接时需确认后再切换
            if (DeviceStatus.connectState == ConnectState.Connected) {
                showChangeProfileDialog(profileItem.getProfile());
                return false;
            }

            // With no monitoring running and no device connected, the profile switches
            // immediately.
            UserRepository.getInstance(getContext()).setCurrentProfile(profileItem.getProfile());
        } else if (item instanceof AddMemberItem) {
            this.openMemberAdd();
        }
        // Runs onClick for the handle, which collapses the list because it is visible at this
        // point.
        binding.llHandle.performClick();
        return false;
    }

    private void showInfoDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_main_info, null);
        TextView tvL = view.findViewById(R.id.tvL);
        TextView tvH = view.findViewById(R.id.tvH);
        TextView tvLevel = view.findViewById(R.id.tvLevel);
        TextView tvRefence = view.findViewById(R.id.tvRefence);
        TextView tvRemote = view.findViewById(R.id.tvRemote);
        Profile profile = UserRepository.getInstance(getContext()).getCurrentProfile().getValue();
        // A missing profile is treated like the degrees display type.
        if (profile == null || profile.getTemperatureShowType() == Profile.TEMPERATURE_SHOW_DEGREES) {
            // In this branch the limits 34 and 42 are passed as longs to FORMAT_DEFAULT. The other
            // branch converts 34.0F and 42.0F with convertTemperature and formats the result with
            // FORMAT_CONVERTED.
            tvL.setText(
                    getString(
                            R.string.main_info_dialog_info3,
                            TemperatureUtils.FORMAT_DEFAULT.format(34L)));
            tvH.setText(
                    getString(
                            R.string.main_info_dialog_info4,
                            TemperatureUtils.FORMAT_DEFAULT.format(42L)));
        } else {
            tvL.setText(
                    getString(
                            R.string.main_info_dialog_info3,
                            TemperatureUtils.FORMAT_CONVERTED.format(
                                    TemperatureUtils.convertTemperature(34.0F))));
            tvH.setText(
                    getString(
                            R.string.main_info_dialog_info4,
                            TemperatureUtils.FORMAT_CONVERTED.format(
                                    TemperatureUtils.convertTemperature(42.0F))));
        }

        String sentence = getString(R.string.main_info_dialog_info5);
        String linkText = getString(R.string.main_info_dialog_info6);
        // The link string must occur inside its sentence, because indexOf supplies the span start
        // and the end is start plus length. For example, a link found at index 10 with length 4
        // gets a span from 10 to 14.
        int linkStart = sentence.indexOf(linkText);
        int linkEnd = linkStart + linkText.length();
        SpannableString spString1 = new SpannableString(sentence);
        spString1.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        startActivity(TemperatureGuideActivity.newIntent(getContext()));
                    }
                },
                linkStart,
                linkEnd,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvLevel.setText(spString1);
        // LinkMovementMethod is what lets the ClickableSpan in the TextView receive taps.
        tvLevel.setMovementMethod(LinkMovementMethod.getInstance());

        // The same steps link the reference sentence to NomalTemperatureGuideActivity, and the
        // block after it links the remote sentence to RemoteGuideActivity.
        sentence = getString(R.string.main_info_dialog_info8);
        linkText = getString(R.string.main_info_dialog_info9);
        linkStart = sentence.indexOf(linkText);
        linkEnd = linkStart + linkText.length();
        SpannableString spString2 = new SpannableString(sentence);
        spString2.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        startActivity(NomalTemperatureGuideActivity.newIntent(getContext()));
                    }
                },
                linkStart,
                linkEnd,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvRefence.setText(spString2);
        tvRefence.setMovementMethod(LinkMovementMethod.getInstance());

        sentence = getString(R.string.main_info_dialog_info10);
        linkText = getString(R.string.main_info_dialog_info11);
        linkStart = sentence.indexOf(linkText);
        linkEnd = linkStart + linkText.length();
        SpannableString spString3 = new SpannableString(sentence);
        spString3.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        startActivity(RemoteGuideActivity.newIntent(getContext()));
                    }
                },
                linkStart,
                linkEnd,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvRemote.setText(spString3);
        tvRemote.setMovementMethod(LinkMovementMethod.getInstance());

        // The inflated view becomes the dialog body, and the OK button only closes it.
        new AlertDialog.Builder(getContext())
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Confirming calls disableProfileMonitor for the current profile. Cancel only closes the
     * dialog.
     */
    private void showChangeMonitorDialog(final Profile profile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.main_change_profile_dialog_message)
                .setNegativeButton(R.string.main_change_profile_dialog_cancel, null)
                .setPositiveButton(
                        R.string.main_change_profile_dialog_change,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                disableProfileMonitor();
                            }
                        });
        builder.show();
    }

    /**
     * Confirming makes the given profile current and collapses the list through the handle, the
     * same finish y uses when no dialog is needed.
     */
    private void showChangeProfileDialog(final Profile profile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.main_change_profile_dialog_message2)
                .setNegativeButton(R.string.main_change_profile_dialog_cancel, null)
                .setPositiveButton(
                        R.string.main_change_profile_dialog_change,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UserRepository.getInstance(getContext()).setCurrentProfile(profile);
                                binding.llHandle.performClick();
                            }
                        });
        builder.show();
    }

    private void showBindPhoneDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.dialog_remote_bind_phone)
                .setPositiveButton(
                        R.string.dialog_remote_go_bind,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens SignUpActivity with a "type" extra of 2.
                                Intent intent = new Intent(getContext(), SignUpActivity.class);
                                intent.putExtra("type", 2);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showRemoteCheckDialog() {
        // The positive button's listener is empty, so the button just closes the dialog.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.dialog_remote_check)
                .setPositiveButton(
                        R.string.dialog_remote_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        })
                .show();
    }

    /**
     * Connected disconnects the device. UnConnected opens ConnectActivity unless monitoring is
     * active, and a null monitoring state counts as not active. Any other connect state does
     * nothing.
     */
    private void toggleConnection() {
        // 断开连接
        if (DeviceStatus.connectState == ConnectState.Connected) {
            DeviceManager.getInstance(getContext()).disconnect();
        } else if (DeviceStatus.connectState == ConnectState.UnConnected) {
            Boolean isReconnecting =
                    RemoteMonitorManager.getInstance(getContext()).getMonitoringState().getValue();
            if (isReconnecting == null || !isReconnecting) {
                startActivity(ConnectActivity.newIntent(getContext()));
            }
        }
    }

    /**
     * Runs on the main thread after a successful request. It dismisses the loading dialog, starts
     * or stops the monitor according to the captured flag, writes 1 or 0 into the cloned profile,
     * and saves it through ProfileRepository.
     */
    private static class MonitorSuccessTask implements Runnable {

        @NonNull
        private final MonitorCallback callback;

        public MonitorSuccessTask(@NonNull MonitorCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.fragment.dismissLoadingDialog();
            if (callback.monitorEnabled) {
                RemoteMonitorManager.getInstance(callback.fragment.getContext())
                        .startMonitor();
            } else {
                RemoteMonitorManager.getInstance(callback.fragment.getContext())
                        .stopMonitor();
            }
            callback.profile.setIsMonitorEnabled(callback.monitorEnabled ? 1 : 0);
            ProfileRepository.getInstance(callback.fragment.getContext())
                    .updateProfile(callback.profile);
        }
    }

    /**
     * Runs on the main thread after a failed request. It hides the loading dialog and shows the
     * error message as a toast.
     */
    private static class MonitorErrorTask implements Runnable {

        @NonNull
        private final MonitorCallback callback;

        private final RequestError error;

        public MonitorErrorTask(@NonNull MonitorCallback callback, RequestError error) {
            this.callback = callback;
            this.error = error;
        }

        @Override
        public void run() {
            // 提交失败，恢复选框状态
            callback.fragment.dismissLoadingDialog();
            callback.fragment.showToast(error.getMessage());
            // The box still holds the user's requested value, so inverting it restores the earlier
            // state. For example, a failed attempt to enable monitoring turns the box from checked
            // back to unchecked.
            callback.fragment
                    .binding
                    .cbRemoteMonitor
                    .setChecked(!callback.fragment.binding.cbRemoteMonitor.isChecked());
        }
    }

    /**
     * Carries the fragment, the requested state captured before the request, and the cloned
     * profile. Both outcomes hand their UI work to TaskExecutor.runOnMainThread instead of
     * touching views from the callback directly.
     */
    private static class MonitorCallback implements ResponseCallback<BaseResponeOldModel> {
        @NonNull private final EquipmentFragment fragment;
        private final boolean monitorEnabled;

        @NonNull private final Profile profile;

        public MonitorCallback(
                @NonNull EquipmentFragment fragment,
                boolean enabled,
                @NonNull Profile profile) {
            this.fragment = fragment;
            this.monitorEnabled = enabled;
            this.profile = profile;
        }

        @Override
        public void onError(RequestError error) {
            TaskExecutor.getInstance().runOnMainThread(new MonitorErrorTask(this, error));
        }

        @Override
        public void onSuccess(@Nullable BaseResponeOldModel body) {
            TaskExecutor.getInstance().runOnMainThread(new MonitorSuccessTask(this));
        }
    }
}
