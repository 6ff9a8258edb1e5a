package com.brirotro.zalnolia.app.me;

import ui.base.PresenterActivity;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ActivityDeviceInfoBinding;
import com.brirotro.zalnolia.presenter.DeviceInfoPresenter;

import app.mvp.DevicePresenter;
import app.mvp.ListView2;

/**
 * This is a display-only screen. The presenter pushes the serial number, frame version, charger
 * version and charger battery.
 */
public class DeviceInfoActivity extends PresenterActivity<ActivityDeviceInfoBinding, DevicePresenter>
        implements ListView2 {
    @Override
    public void showHint(String value) {
        binding.tvSn.setText(value);
    }

    @Override
    public void showNote(String value) {
        binding.tvFrameVersion.setText(value);
    }

    @Override
    public void showErrorText(String message) {
        binding.tvChargerVersion.setText(message);
    }

    @Override
    public void showWarningText(String value) {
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
    public DevicePresenter createPresenter() {
        return new DeviceInfoPresenter(this);
    }
}
