/*
 * Resets its view on every resume and can walk through camera and then storage permissions with
 * EasyPermissions before resetting the view again. checkCamera requests CAMERA under code 1001
 * when it is missing. @AfterPermissionGranted makes EasyPermissions call the matching method again
 * once that code's request is fully granted, so granting the camera leads on to checkStore, and
 * granting storage under 1002 ends in resetView.
 */
package com.brirotro.zalnolia.presenter;

import android.Manifest;

import com.brirotro.zalnolia.R;

import ui.base.BaseActivity;

import app.mvp.ConnectFatherPresenting;
import app.mvp.ConnectFatherView;

import app.ui.Permissions;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.AfterPermissionGranted;

import java.util.List;

public class ConnectFatherPresenter extends DevicePresenter<ConnectFatherView> implements ConnectFatherPresenting {


    public ConnectFatherPresenter(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onResume2() {
        super.onResume2();

        view.resetView();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
    }

    @AfterPermissionGranted(1001)
    private void checkCamera() {
        if (EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA)) {
            checkStore();
        } else {
            requestPermissions(R.string.error_permission_message, 1001, Manifest.permission.CAMERA);
        }
    }

    @AfterPermissionGranted(1002)
    private void checkStore() {
        if (EasyPermissions.hasPermissions(context, Permissions.storagePermissions)) {
            view.resetView();
        } else {
            requestPermissions(R.string.permission_store, 1002, Permissions.storagePermissions);
        }
    }


}
