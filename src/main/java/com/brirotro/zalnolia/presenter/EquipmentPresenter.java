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
import app.mvp.MainView;
import app.mvp.ViewPresenter;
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

/**
 * Drives the main screen: latest reading, today's chart and the connection display.
 */
public class EquipmentPresenter extends DevicePresenter<MainView> implements ViewPresenter {
    /**
     * Null means no reading to show; cleared whenever the device is neither connecting nor
     * connected, so a stale value never reappears.
     */
    private Float lastTemperature = null;
    /**
     * Set when a WARMUP reading arrives and cleared on the first NORMAL reading after it.
     */
    private Boolean warmedUp = false;
    private AlertDialog dialog;
    /**
     * Bounds of the local day last loaded; null until the first load. onResume compares the clock
     * with dayEndMillis to roll over after midnight.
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

    private void loadTodayTemperatures(Profile profile) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        dayStartMillis = calendar.getTimeInMillis();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before boxing to Long.
        dayEndMillis = dayStartMillis + 24 * 60 * 60 * 1000;
        view.showTime(dayStartMillis);

        fetchTemperatures(profile, dayStartMillis, dayEndMillis);
    }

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
                                view.clear();
                            }
                        });
                    }
                    return;
                }
                if (!view.isViewAlive()) {
                    return;
                }
                // The callback may arrive off the main thread, so view changes are posted to the
                // UI thread.
                AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        view.clear();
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
     * profile's unit (show type 1 means Fahrenheit). Levels 1 to 4 return early, so showCharts
     * runs only for other levels or without a profile.
     */
    private void updateTemperatureView() {
        Profile profile = AccountSession.getInstance(context).getProfileLiveData().getValue();
        if (profile != null) {
            // Must stay ahead of the comparisons below, which unbox lastTemperature and would
            // throw on null.
            if (TemperatureUtils.isInvalidTemperature(lastTemperature)) {
                view.showMessageText("N/A");
                return;
            } else {
                if (lastTemperature < 34.0F) {
                    view.showMessageText("L");
                } else if (lastTemperature > 42.0F) {
                    view.showMessageText("H");
                } else if (profile.getTemperatureShowType() == Profile.TEMPERATURE_SHOW_FAHRENHEIT) {
                    view.showMessageText(TemperatureUtils.FAHRENHEIT_FORMAT
                            .format(TemperatureUtils.celsiusToFahrenheit(lastTemperature)));
                } else {
                    view.showMessageText(TemperatureUtils.CELSIUS_FORMAT.format(lastTemperature));
                }

                if (TemperatureUtils.getTemperatureLevel(profile.getAgeRange(),lastTemperature) == 1) {
                    view.reload();
                    return;
                } else if (TemperatureUtils.getTemperatureLevel(profile.getAgeRange(),lastTemperature) == 2) {
                    view.toggle();
                    return;
                } else if (TemperatureUtils.getTemperatureLevel(profile.getAgeRange(),lastTemperature) == 3) {
                    view.dismissDialog();
                    return;
                } else if (TemperatureUtils.getTemperatureLevel(profile.getAgeRange(),lastTemperature) == 4) {
                    view.retry();
                    return;
                }
            }
        } else {
            view.showMessageText("N/A");
        }
        view.showCharts();
    }


    /**
     * Same display rules as onConnectStateChanged, rerun whenever the sync job starts or stops;
     * while it runs the content stays hidden.
     */
    private void observeBluetoothState(){
        TemperatureSyncManager.getInstance(context).getRunningLiveData().observe(lifecycleOwner,new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean running) {
                if(running){
                    view.hideContent();
                }else{
                    view.showCharts();
                    // The monitoring flag wins over the connection state.
                    if(BleDeviceManager2.monitoring){
                        view.hideOverlay();
                    }else if(BleDeviceManager2.connectionState == ConnectionState.Connecting){
                        view.showEmptyState();
                    } else if(BleDeviceManager2.connectionState == ConnectionState.Connected){
                        view.scrollToTop();
                    }else{
                        view.showTitleText("");
                        view.showBrand("N/A");
                        view.showMessageText("N/A");
                        view.showSpinnerView();
                        view.setControlsEnabled(false);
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
                // Without a profile the name slot becomes an "add user" prompt.
                if (profile == null) {
                    view.showProfile(null);
                    view.showId(context.getString(R.string.equip_text_add_user));
                } else {
                    view.showProfile(profile);
                    view.showId(profile.getProfileName());
                    view.showCount(profile.getTemperatureShowType());
                    // The header is redrawn with the new profile's unit and age range, then the
                    // chart is cleared before today's data is reloaded.
                    updateTemperatureView();
                    view.clear();
                    loadTodayTemperatures(profile);
                }
            }
        });
    }

    private void showNoTemperatureDialog() {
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
        super.onStart2();
        // DevicePresenter.onCreate may already have registered; the guard avoids the EventBus
        // double-registration exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        view.showCharts();

        observeProfile();
        observeBluetoothState();
    }

    @Override
    void onConnectStateChanged(ConnectionState state) {
        // The value is null before the sync job first posts; that counts as not running.
        Boolean running = TemperatureSyncManager.getInstance(context).getRunningLiveData().getValue();
        if(running != null && running){
            view.hideContent();
        }else{
            view.showCharts();
            if(state == ConnectionState.Connecting){
                view.showEmptyState();
            }else if(state == ConnectionState.Connected){
                view.scrollToTop();
                // Relies on BleDeviceManager2.currentDevice being set whenever the state is
                // Connected.
                view.showTitleText(BleDeviceManager2.currentDevice.getDeviceId());
            }else{
                view.showTitleText("");
                view.showBrand("N/A");
                view.showMessageText("N/A");
                view.showSpinnerView();
                view.setControlsEnabled(false);
                lastTemperature = null;
            }

        }
    }

    @Override
    public void showOverlay() {
        // 5 dp converted to pixels for the screen density.
        int padding = DensityUtil.dpToPx(context, 5.0F);
        // Six guide pages in order: device header and connect button, temperature panel, report
        // list, memo tab, head chart with remote button, then info; only the last uses the "know"
        // button layout.
        NewbieGuide.with(activity).setLabel("firstEnterMain")
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(view.getHeaderView(), HighLight.Shape.RECTANGLE, 0, padding, new RelativeGuide(R.layout.layout_main_guide1_device, Gravity.LEFT))
                        .addHighLight(view.getDetailView(), HighLight.Shape.RECTANGLE, padding, new RelativeGuide(R.layout.layout_main_guide1_connect, Gravity.LEFT))
                        .setLayoutRes(R.layout.layout_main_guide_next, R.id.ivNext))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(view.getPanelView(), HighLight.Shape.CIRCLE, padding, new RelativeGuide(R.layout.layout_main_guide2_temp, Gravity.TOP))
                        .setLayoutRes(R.layout.layout_main_guide_next, R.id.ivNext))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(view.getListView(), HighLight.Shape.RECTANGLE, padding, new RelativeGuide(R.layout.layout_main_guide3_report, Gravity.BOTTOM))
                        .setLayoutRes(R.layout.layout_main_guide_next, R.id.ivNext))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(view.getTabView(), HighLight.Shape.RECTANGLE, padding, new RelativeGuide(R.layout.layout_main_guide4_memo, Gravity.BOTTOM))
                        .setLayoutRes(R.layout.layout_main_guide_next, R.id.ivNext))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(view.getChartView(), HighLight.Shape.RECTANGLE, padding, new RelativeGuide(R.layout.layout_main_guide5_head, Gravity.BOTTOM))
                        .addHighLight(view.getButtonView(), HighLight.Shape.RECTANGLE, padding, new RelativeGuide(R.layout.layout_main_guide5_remote, Gravity.TOP))
                        .setLayoutRes(R.layout.layout_main_guide_next, R.id.ivNext))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(view.getContentView(), HighLight.Shape.RECTANGLE, padding, new RelativeGuide(R.layout.layout_main_guide6_info, Gravity.BOTTOM))
                        .setLayoutRes(R.layout.layout_main_guide_know, R.id.ivKonw))
                .show();
    }

    @Override
    void onRemoteConnectionChanged(boolean connected) {

        // When the remote link drops, the spinner appears only if there is no local connection, so
        // a live local reading keeps its display.
        if(connected){

            view.hideOverlay();

        }else if(BleDeviceManager2.connectionState != ConnectionState.Connected){
            view.showSpinnerView();
        }

    }

    @Override
    void onTemperatureChanged(Temperature temperature) {
        // A new reading closes any "no remote temperature" dialog.
        dismissDialog();

        Boolean running = TemperatureSyncManager.getInstance(context).getRunningLiveData().getValue();
        if(running != null && running){
            view.showTitleText(temperature.getDeviceId());
        }

        // An invalid reading returns before warm-up tracking, battery and lastTemperature change,
        // so the last valid value stays on screen.
        if (TemperatureUtils.isInvalidTemperature(temperature.getProcessed())) {
            return;
        }

        // Warm-up pairs WARMUP with the next NORMAL reading; a raw value under 33 at that point
        // navigates back. The flag clears either way, so this fires once per warm-up.
        if (!warmedUp && temperature.getTemperatureStatus() == VDIType.TEMPERATURE_STATUS.WARMUP) {
            warmedUp = true;
        }
        if (warmedUp && temperature.getTemperatureStatus() == VDIType.TEMPERATURE_STATUS.NORMAL) {
            if(temperature.getRaw() < 33){
                view.navigateBack();
            }
            warmedUp = false;
        }
        view.showBrand(temperature.getDeviceBattery().intValue() + "%");
        // Controls are enabled only while the sensor reports WARMUP.
        view.setControlsEnabled(temperature.getTemperatureStatus() == VDIType.TEMPERATURE_STATUS.WARMUP);

        lastTemperature = temperature.getProcessed();
        updateTemperatureView();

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
        view.showMessageText("N/A");

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRemoteTemperatureTimeOut(RemoteTemperatureTimeOutEvent event) {
        view.showMessageText("N/A");
        showNoTemperatureDialog();
    }




    // Bus

    @Override
    public void onDestroy() {
        dismissDialog();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when midnight passed while the screen was paused; null means no day has been
        // loaded yet.
        if (dayEndMillis != null && TimeUtil.now() > dayEndMillis) {
            Profile profile = AccountSession.getInstance(context).getProfileLiveData().getValue();
            if (profile != null) {
                loadTodayTemperatures(profile);
            }
        }
    }
}
