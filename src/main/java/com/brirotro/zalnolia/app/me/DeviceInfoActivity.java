/*
 * Read-only device details screen: DeviceInfoPresenter pushes four strings (device id, firmware
 * version, charger version and charger battery) into matching text views through the show methods.
 * Nothing is wired up in initViews or initData.
 */
package com.brirotro.zalnolia.app.me;

import ui.base.PresenterActivity;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ActivityDeviceInfoBinding;
import com.brirotro.zalnolia.presenter.DeviceInfoPresenter;

import app.mvp.DeviceInfoPresenting;
import app.mvp.DeviceInfoView;

public class DeviceInfoActivity extends PresenterActivity<ActivityDeviceInfoBinding, DeviceInfoPresenting>
        implements DeviceInfoView {
    @Override
    public void showDeviceId(String value) {
        // The device id is shown in the view named tvSn.
        binding.tvSn.setText(value);
    }

    @Override
    public void showFirmwareVersion(String value) {
        // The firmware version goes into tvFrameVersion.
        binding.tvFrameVersion.setText(value);
    }

    @Override
    public void showChargerVersion(String version) {
        binding.tvChargerVersion.setText(version);
    }

    @Override
    public void showChargerBattery(String value) {
        binding.tvChargerBattery.setText(value);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_info;
    }

    @Override
    public DeviceInfoPresenting createPresenter() {
        return new DeviceInfoPresenter(this);
    }
}
