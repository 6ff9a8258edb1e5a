/*
 * Drives the main equipment screen: connection and sync status, battery, the current temperature
 * with its level, and today's temperature chart for the active profile. Readings arrive through
 * the inherited onTemperatureChanged hook, are stored in lastTemperature and rendered by
 * updateTemperatureView, and each valid one reloads today's records from DataRepository into the
 * chart. Profile LiveData drives the name, unit and chart reloads. The sync manager's running
 * LiveData and the connection hook both choose among the monitoring, scanning, connecting,
 * connected and unconnected displays. The day window in dayStartMillis and dayEndMillis is
 * recomputed on each reload and checked again in onResume.
 */
package com.brirotro.zalnolia.presenter;

import android.view.Gravity;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.RelativeGuide;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;
import com.brirotro.vdireader.VDIType;

import app.api.DataRepository;
import app.ble2.BleDeviceManager2;
import app.ble2.ConnectionState;
import app.ble2.TemperatureSyncManager;
import app.callback.ListCallback;
import app.concurrent.AppExecutor;
import app.error.NetworkError;
import app.event.LostTemperatureEvent;
import app.event.RemoteTemperatureTimeOutEvent;
import app.mvp.EquipmentView;
import app.mvp.EquipmentPresenting;
import app.session.AccountSession;
import util.DensityUtil;
import util.TimeUtil;
import ui.base.BaseFragment;
import util.temperature.TemperatureUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Calendar;
import java.util.List;

public class EquipmentPresenter extends DevicePresenter<EquipmentView> implements EquipmentPresenting {
    /**
     * Latest processed reading in Celsius, as the formatting below treats it; it is set to null
     * when the connection resets.
     */
    private Float lastTemperature = null;
    /**
     * Set by a WARMUP reading and cleared by the next NORMAL one; see onTemperatureChanged.
     */
    private Boolean warmedUp = false;
    /**
     * The remote no-temperature dialog; any new reading dismisses it.
     */
    private AlertDialog dialog;
    /**
     * Bounds of the day whose records the chart shows, starting at local midnight; null until the
     * first load, which makes onResume skip its rollover check.
     */
    private Long dayStartMillis = null;
    private Long dayEndMillis = null;

    public EquipmentPresenter(BaseFragment fragment) {
        super(fragment);
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The start is today's local midnight and the end is 86,400,000 ms later, so a start of T
     * gives an end of T + 86,400,000. The start is handed to the view before the fetch begins.
     */
    private void loadTodayTemperatures(Profile profile) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        dayStartMillis = calendar.getTimeInMillis();
        // The product is computed in int; 24 × 60 × 60 × 1000 = 86,400,000 is well under the int
        // limit, so nothing overflows before the add to the Long.
        dayEndMillis = dayStartMillis + 24 * 60 * 60 * 1000;
        view.setStartTime(dayStartMillis);

        fetchTemperatures(profile, dayStartMillis, dayEndMillis);
    }

    /**
     * Results are posted to the main thread before the view is touched. On success the chart is
     * cleared first, so the new list replaces what was drawn instead of adding to it.
     */
    private void fetchTemperatures(Profile profile, Long dayStartMillis, Long dayEndMillis) {
        DataRepository.getInstance(context).getTemperatures(lifecycleOwner, profile, dayStartMillis, dayEndMillis, new ListCallback<Temperature>() {
            @Override
            public void onSuccess(List<Temperature> temperatures) {
                // An empty result clears the chart and shows nothing.
                if (temperatures.isEmpty()) {
                    if (view.isViewAlive()) {
                        AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                view.clearChart();
                            }
                        });
                    }
                    return;
                }
                // Checked before posting, so a result that arrives after the view is gone is
                // dropped.
                if (!view.isViewAlive()) {
                    return;
                }
                AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        view.clearChart();
                        view.showTemperatures(temperatures);
                    }
                });

            }

            @Override
            public void onError(NetworkError error) {

            }
        });
    }

    /**
     * Boundaries are inclusive: 33.9 shows "L", 42.1 shows "H", 34.0 and 42.0 are formatted in the
     * profile's unit (show type 1 means Fahrenheit). Levels 1 to 4 return early, so
     * showTemperatureNormal runs only for other levels or without a profile.
     */
    private void updateTemperatureView() {
        // The profile is read fresh for its unit and age range; with no profile the value shows
        // N/A.
        Profile profile = AccountSession.getInstance(context).getProfileLiveData().getValue();
        if (profile != null) {
            if (TemperatureUtils.isInvalidTemperature(lastTemperature)) {
                view.showTemperature("N/A");
                return;
            } else {
                // The range checks use the Celsius value, so L and H work the same in both units.
                // For example, 36.6 with Fahrenheit passes both checks and is shown as 97.88
                // before formatting.
                if (lastTemperature < 34.0F) {
                    view.showTemperature("L");
                } else if (lastTemperature > 42.0F) {
                    view.showTemperature("H");
                } else if (profile.getTemperatureShowType() == Profile.TEMPERATURE_SHOW_FAHRENHEIT) {
                    view.showTemperature(TemperatureUtils.FAHRENHEIT_FORMAT
                            .format(TemperatureUtils.celsiusToFahrenheit(lastTemperature)));
                } else {
                    view.showTemperature(TemperatureUtils.CELSIUS_FORMAT.format(lastTemperature));
                }

                // A level n from getTemperatureLevel calls showTemperatureLevel(n - 1); the level
                // is recomputed in each branch with the same arguments.
                if (TemperatureUtils.getTemperatureLevel(profile.getAgeRange(),lastTemperature) == 1) {
                    view.showTemperatureLevel0();
                    return;
                } else if (TemperatureUtils.getTemperatureLevel(profile.getAgeRange(),lastTemperature) == 2) {
                    view.showTemperatureLevel1();
                    return;
                } else if (TemperatureUtils.getTemperatureLevel(profile.getAgeRange(),lastTemperature) == 3) {
                    view.showTemperatureLevel2();
                    return;
                } else if (TemperatureUtils.getTemperatureLevel(profile.getAgeRange(),lastTemperature) == 4) {
                    view.showTemperatureLevel3();
                    return;
                }
            }
        } else {
            view.showTemperature("N/A");
        }
        view.showTemperatureNormal();
    }


    /**
     * Same display rules as onConnectStateChanged, rerun whenever the sync job starts or stops;
     * while it runs the monitoring state shows.
     */
    private void observeBluetoothState(){
        // The observer is tied to lifecycleOwner, and LiveData delivers onChanged on the main
        // thread.
        TemperatureSyncManager.getInstance(context).getRunningLiveData().observe(lifecycleOwner,new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean running) {
                if(running){
                    view.showMonitoring();
                }else{
                    view.showTemperatureNormal();
                    // BleDeviceManager2.monitoring is checked before the connection state, so
                    // scanning wins even while connected. This path also leaves the device name
                    // untouched when Connected.
                    if(BleDeviceManager2.monitoring){
                        view.showScanning();
                    }else if(BleDeviceManager2.connectionState == ConnectionState.Connecting){
                        view.showConnecting();
                    } else if(BleDeviceManager2.connectionState == ConnectionState.Connected){
                        view.showConnected();
                    }else{
                        // Full reset to the unconnected display; clearing lastTemperature drops
                        // the old reading.
                        view.setDeviceName("");
                        view.setPower("N/A");
                        view.showTemperature("N/A");
                        view.showUnconnected();
                        view.showWaveLoading(false);
                        lastTemperature = null;
                    }

                }
            }
        });
    }

    private void observeProfile() {
        AccountSession.getInstance(context).getProfileLiveData().observe(lifecycleOwner, new Observer<Profile>() {
            @Override
            public void onChanged(Profile profile) {
                // With no profile, only the profile and the add-user label change; the chart and
                // temperature are left as they were.
                if (profile == null) {
                    view.showProfile(null);
                    view.setName(context.getString(R.string.equip_text_add_user));
                } else {
                    view.showProfile(profile);
                    view.setName(profile.getProfileName());
                    // The unit is set first so updateTemperatureView formats in it; then the chart
                    // is cleared and today's records for this profile are reloaded.
                    view.setTemperatureType(profile.getTemperatureShowType());
                    updateTemperatureView();
                    view.clearChart();
                    loadTodayTemperatures(profile);
                }
            }
        });
    }

    private void showNoTemperatureDialog() {
        // Keeps repeated timeout events to a single dialog.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.error_remote_no_temperature)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    // Init

    @Override
    public void onStart2() {
        // super.onStart2 replays the state through onConnectStateChanged first.
        // showTemperatureNormal then resets the level display before the observers deliver their
        // current values.
        super.onStart2();
        // Guarded because onCreate may already have registered this subscriber, and EventBus
        // rejects a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        view.showTemperatureNormal();

        observeProfile();
        observeBluetoothState();
    }

    @Override
    void onConnectStateChanged(ConnectionState state) {
        // A running sync job overrides the connection state: monitoring shows and nothing else
        // changes. Only Connected sets the device name, taken from
        // BleDeviceManager2.currentDevice.
        Boolean running = TemperatureSyncManager.getInstance(context).getRunningLiveData().getValue();
        if(running != null && running){
            view.showMonitoring();
        }else{
            view.showTemperatureNormal();
            if(state == ConnectionState.Connecting){
                view.showConnecting();
            }else if(state == ConnectionState.Connected){
                view.showConnected();
                view.setDeviceName(BleDeviceManager2.currentDevice.getDeviceId());
            }else{
                // Any other state resets the name, battery, temperature and wave, and drops
                // lastTemperature.
                view.setDeviceName("");
                view.setPower("N/A");
                view.showTemperature("N/A");
                view.showUnconnected();
                view.showWaveLoading(false);
                lastTemperature = null;
            }

        }
    }

    @Override
    public void showGuide() {
        // Six guide pages shown in turn; each one highlights views supplied by the view, padded by
        // 5 dp converted to pixels. The label identifies this guide to NewbieGuide.
        int padding = DensityUtil.dpToPx(context, 5.0F);
        NewbieGuide.with(activity).setLabel("firstEnterMain")
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(view.getPowerView(), HighLight.Shape.RECTANGLE, 0, padding, new RelativeGuide(R.layout.layout_main_guide1_device, Gravity.LEFT))
                        .addHighLight(view.getConnectStateView(), HighLight.Shape.RECTANGLE, padding, new RelativeGuide(R.layout.layout_main_guide1_connect, Gravity.LEFT))
                        .setLayoutRes(R.layout.layout_main_guide_next, R.id.ivNext))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(view.getTemperatureCircleView(), HighLight.Shape.CIRCLE, padding, new RelativeGuide(R.layout.layout_main_guide2_temp, Gravity.TOP))
                        .setLayoutRes(R.layout.layout_main_guide_next, R.id.ivNext))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(view.getTemperatureCardView(), HighLight.Shape.RECTANGLE, padding, new RelativeGuide(R.layout.layout_main_guide3_report, Gravity.BOTTOM))
                        .setLayoutRes(R.layout.layout_main_guide_next, R.id.ivNext))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(view.getMemoView(), HighLight.Shape.RECTANGLE, padding, new RelativeGuide(R.layout.layout_main_guide4_memo, Gravity.BOTTOM))
                        .setLayoutRes(R.layout.layout_main_guide_next, R.id.ivNext))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(view.getAvatarView(), HighLight.Shape.RECTANGLE, padding, new RelativeGuide(R.layout.layout_main_guide5_head, Gravity.BOTTOM))
                        .addHighLight(view.getRemoteMonitorView(), HighLight.Shape.RECTANGLE, padding, new RelativeGuide(R.layout.layout_main_guide5_remote, Gravity.TOP))
                        .setLayoutRes(R.layout.layout_main_guide_next, R.id.ivNext))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(view.getInfoView(), HighLight.Shape.RECTANGLE, padding, new RelativeGuide(R.layout.layout_main_guide6_info, Gravity.BOTTOM))
                        .setLayoutRes(R.layout.layout_main_guide_know, R.id.ivKonw))
                .show();
    }

    @Override
    void onRemoteConnectionChanged(boolean connected) {

        // When the remote link drops, the unconnected state shows only if there is no local connection, so
        // a live local reading keeps its display.
        if(connected){

            view.showScanning();

        }else if(BleDeviceManager2.connectionState != ConnectionState.Connected){
            view.showUnconnected();
        }

    }

    @Override
    void onTemperatureChanged(Temperature temperature) {
        // A reading answers any earlier no-temperature timeout, so that dialog closes.
        dismissDialog();

        Boolean running = TemperatureSyncManager.getInstance(context).getRunningLiveData().getValue();
        if(running != null && running){
            // While syncing, the name shown is the id of the device that sent this reading.
            view.setDeviceName(temperature.getDeviceId());
        }

        // Invalid readings stop here, so the battery, the wave, the stored value and the chart all
        // keep their last state.
        if (TemperatureUtils.isInvalidTemperature(temperature.getProcessed())) {
            return;
        }

        // Warm-up pairs WARMUP with the next NORMAL reading; a raw value under 33 at that point
        // shows the warning. The flag clears either way, so this fires once per warm-up.
        if (!warmedUp && temperature.getTemperatureStatus() == VDIType.TEMPERATURE_STATUS.WARMUP) {
            warmedUp = true;
        }
        if (warmedUp && temperature.getTemperatureStatus() == VDIType.TEMPERATURE_STATUS.NORMAL) {
            // For example, WARMUP then NORMAL with a raw value of 32.5 shows the warning; 33.0
            // does not, since the test is strictly under 33.
            if(temperature.getRaw() < 33){
                view.showWarning();
            }
            warmedUp = false;
        }
        // For example, a battery of 87 shows "87%".
        view.setPower(temperature.getDeviceBattery().intValue() + "%");
        // The wave ball shows only while the sensor reports WARMUP.
        view.showWaveLoading(temperature.getTemperatureStatus() == VDIType.TEMPERATURE_STATUS.WARMUP);

        lastTemperature = temperature.getProcessed();
        updateTemperatureView();

        // Both branches do the same thing. With a profile, today's records reload from the current
        // clock, so each valid reading refreshes the chart and one recorded past dayEndMillis
        // moves the window to the new day. Without a profile, nothing reloads.
        if (dayEndMillis != null && temperature.getRecordTime() > dayEndMillis) {
            Profile profile = AccountSession.getInstance(context).getProfileLiveData().getValue();
            if (profile == null) {
                return;
            }
            loadTodayTemperatures(profile);
        } else {
            Profile profile = AccountSession.getInstance(context).getProfileLiveData().getValue();
            if (profile == null) {
                return;
            }
            loadTodayTemperatures(profile);
        }
    }




    /**
     * 当体温没有的时候, 显示体温没有
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLostTemperature(LostTemperatureEvent event) {
        // Only the text changes; lastTemperature keeps the old value, so a later
        // updateTemperatureView, such as on a profile change, shows it again.
        view.showTemperature("N/A");

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRemoteTemperatureTimeOut(RemoteTemperatureTimeOutEvent event) {
        // The dialog stays until it is dismissed or the next reading closes it.
        view.showTemperature("N/A");
        showNoTemperatureDialog();
    }




    // Bus

    @Override
    public void onDestroy() {
        // Dismissed before the view goes so the dialog does not outlive it; the base onDestroy
        // then removes the receiver and the other dialogs.
        dismissDialog();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catches a day rollover while paused: with the window ending at midnight, resuming a few
        // minutes later reloads the new day. Before the first load dayEndMillis is null and
        // nothing happens.
        if (dayEndMillis != null && TimeUtil.now() > dayEndMillis) {
            Profile profile = AccountSession.getInstance(context).getProfileLiveData().getValue();
            if (profile != null) {
                loadTodayTemperatures(profile);
            }
        }
    }
}
