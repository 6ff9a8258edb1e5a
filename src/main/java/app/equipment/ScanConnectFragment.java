/*
 * Device-matching step of the connect flow, driven by a ConnectPresenter that calls back through
 * the ConnectView methods here. showIdleView and showScanningView switch the screen between its
 * idle and searching states, and onDeviceFound appends each found item to the list. Tapping an
 * item asks the presenter to connect to that ScanItem's device, and onConnected then ends the
 * flow. The scan-code link first checks camera permission through EasyPermissions before moving
 * ConnectActivity to fragment 1.
 */
package app.equipment;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.equipment.ConnectActivity;
import com.brirotro.zalnolia.databinding.ContentScanConnectBinding;
import com.brirotro.zalnolia.presenter.ConnectPresenter;

import ui.base.PresenterFragment;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import app.ui.list.ScanItem;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import app.mvp.ConnectPresenting;
import app.mvp.ConnectView;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import app.ui.Permissions;

public class ScanConnectFragment extends PresenterFragment<ContentScanConnectBinding, ConnectPresenting> implements ConnectView, View.OnClickListener, FlexibleAdapter.OnItemClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Created in onInitViews; showIdleView, onDeviceFound and onItemClick all use it, so none of
     * them may run before that.
     */
    private FlexibleAdapter<AbstractFlexibleItem> adapter;

    public static ScanConnectFragment newInstance() {
        Bundle args = new Bundle();
        ScanConnectFragment fragment = new ScanConnectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Ends the whole connect flow once the tapped device is saved.
     */
    @Override
    public void onConnected() {
        ((ConnectActivity) getActivity()).finishConnect();
    }

    /**
     * Nothing is done here on a grant; for request 1002, EasyPermissions reruns checkCamera
     * through its annotation instead.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.content_scan_connect;
    }

    @Override
    public void showScanningView() {
        // Searching state: the tips appear with the matching text, the icon is hidden, the list is
        // shown, and the button reads cancel.
        binding.tvTips.setVisibility(View.VISIBLE);
        binding.tvTips.setText(R.string.connect_text_matching);
        binding.ivEquip.setImageResource(R.mipmap.ic_equip_blue);
        binding.ivEquip.setVisibility(View.GONE);
        binding.rv.setVisibility(View.VISIBLE);
        binding.btnConnect.setText(R.string.cancel);
        binding.tvSkip.setText(R.string.skip);
    }

    @Override
    public void onDeviceFound(AbstractFlexibleItem item) {
        // Items are appended in arrival order; within this class only showIdleView clears them.
        adapter.addItem(item);
    }

    @Override
    public View getCardView() {
        return binding.cardView;
    }

    @Override
    public void initListeners() {
        binding.tvSao.setOnClickListener(this);
        binding.btnConnect.setOnClickListener(this);
        binding.tvSkip.setOnClickListener(this);
    }

    @Override
    public View getConnectButton() {
        return binding.btnConnect;
    }

    @Override
    public void onClick(View view) {
        // The connect button calls startScan whatever its label currently reads.
        if (view.getId() == R.id.btnConnect) {
            presenter.startScan();
        } else if (view.getId() == R.id.tvSkip) {
            // Skip stops the presenter's work before closing the whole flow.
            presenter.cancel();
            ((ConnectActivity) getActivity()).finishConnect();
        } else if (view.getId() == R.id.tvSao) {
            // Without camera permission, checkCamera shows its dialog and returns false, so the
            // switch waits for the grant.
            if (!checkCamera()) {
                return;
            }
            ((ConnectActivity) getActivity()).showFragment(1);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Only request 1000 opens the app-settings dialog with the rationale; denials under other
        // codes are ignored here.
        if (requestCode == 1000) {
            new AppSettingsDialog.Builder(requireActivity())
                    .setRationale(R.string.ble_permission_denied_message)
                    .build()
                    .show();
        }
    }

    @Override
    public boolean onItemClick(View view, int i) {
        // A null item is ignored. Any other item is cast to ScanItem, as added through
        // onDeviceFound. Both paths return false.
        AbstractFlexibleItem iFlexible = adapter.getItem(i);
        if (iFlexible == null) {
            return false;
        } else {
            presenter.connectDevice(((ScanItem) iFlexible).getDevice());
        }
        return false;
    }

    @Override
    public void onInitViews() {
        binding.rv.setLayoutManager(new SmoothScrollLinearLayoutManager(getContext()));
        binding.rv.setHasFixedSize(true);
        binding.rv.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with an empty list. showIdleView then sets the idle state before any
        // scan.
        adapter = new FlexibleAdapter<>(new ArrayList<>(), this);
        binding.rv.setAdapter(adapter);
        showIdleView();
    }

    /**
     * Idle state: tips and list hidden, grey icon shown, and the button reads match. The tips text
     * is set while hidden so it is ready when showScanningView shows it.
     */
    @Override
    public void showIdleView() {
        adapter.clear();
        binding.tvTips.setVisibility(View.GONE);
        binding.tvTips.setText(R.string.connect_text_matching);
        binding.ivEquip.setImageResource(R.mipmap.ic_equip_grey);
        binding.ivEquip.setVisibility(View.VISIBLE);
        binding.rv.setVisibility(View.GONE);
        binding.btnConnect.setText(R.string.connect_text_match);
        binding.tvSkip.setText(R.string.skip);
    }

    @Override
    public ConnectPresenting createPresenter() {
        return new ConnectPresenter(this);
    }

    /**
     * When the permission is missing, it explains in an AlertDialog first and requests code 1002
     * only if the user allows. The annotation lets EasyPermissions call this method again after
     * that grant, and the granted branch then shows fragment 1.
     */
    @AfterPermissionGranted(1002)
    private boolean checkCamera() {
        if (!EasyPermissions.hasPermissions(requireContext(), Manifest.permission.CAMERA)) {
            new AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.app_camera_permission_title)
                    .setMessage(R.string.app_camera_permission_msg)
                    .setPositiveButton(R.string.app_permission_allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            EasyPermissions.requestPermissions(ScanConnectFragment.this, getString(R.string.error_permission_message), 1002, Manifest.permission.CAMERA);
                        }
                    }).setNegativeButton(R.string.app_permission_not_allow, null).show();
            return false;
        } else {
            ((ConnectActivity) getActivity()).showFragment(1);
            return true;
        }
    }

    @AfterPermissionGranted(1003)
    private boolean checkStore() {
        if (!EasyPermissions.hasPermissions(requireContext(), Permissions.storagePermissions)) {
            EasyPermissions.requestPermissions(requireActivity(), getString(R.string.permission_store), 1003, Permissions.storagePermissions);
            return false;
        } else {
            return true;
        }
    }
}
