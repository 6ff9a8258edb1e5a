/*
 * Device-pairing screen in MVP form: ConnectPresenter drives scanning, and this view switches
 * between an idle layout and a scanning layout that lists found devices. On setup the list gets an
 * empty c_2 adapter with this fragment as its listener, the idle layout is shown, and a scan
 * starts at once; the connect button toggles scanning afterwards. Found items go to the adapter,
 * and a tapped item's device is passed to presenter.connect. A completed connection, like
 * skipping, ends the flow through ConnectActivity, which the casts require as the host.
 */
package com.brirotro.zalnolia.app.equipment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.brirotro.baselibrary.base.MVPBaseFragment;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentScanConnectBinding;
import com.brirotro.zalnolia.presenter.ConnectPresenter;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import lib.core.app.contract.ConnectContract;
import lib.core.app.item.DeviceItem;

import g.a.b.c_2;

import java.util.ArrayList;

public class ConnectFragment extends MVPBaseFragment<ContentScanConnectBinding, ConnectContract.Presenter> implements ConnectContract.View, View.OnClickListener, c_2.z {


    public static ConnectFragment newInstance() {
        Bundle args = new Bundle();
        ConnectFragment fragment = new ConnectFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Created in initBindingViews; showIdleView calls into it, so it must exist first.
     */
    private c_2<g.a.b.h.c_2> adapter;
    @Override
    public int getLayoutId() {
        return R.layout.content_scan_connect;
    }

    @Override
    public void showIdleView() {
        adapter.w1();
        binding.tvTips.setVisibility(View.GONE);
        binding.tvTips.setText(R.string.connect_text_matching);
        binding.ivEquip.setImageResource(R.mipmap.ic_equip_grey);
        binding.ivEquip.setVisibility(View.VISIBLE);
        binding.rv.setVisibility(View.GONE);
        binding.btnConnect.setText(R.string.connect_text_match);
        binding.tvSkip.setText(R.string.skip);
    }

    @Override
    public void initBindingViews() {
        // setHasFixedSize tells the list its own size does not depend on the adapter contents.
        binding.rv.setLayoutManager(new SmoothScrollLinearLayoutManager(getContext()));
        binding.rv.setHasFixedSize(true);
        binding.rv.setItemAnimator(new DefaultItemAnimator());
        // Assigned before showIdleView runs, since that method calls adapter.w1.
        adapter = new c_2<>(new ArrayList<>(), this);
        binding.rv.setAdapter(adapter);
        showIdleView();
        // Scanning starts as soon as the views are bound, without waiting for a tap.
        presenter.toggleScan();
    }

    @Override
    public void initListeners() {
        binding.tvSao.setOnClickListener(this);
        binding.btnConnect.setOnClickListener(this);
        binding.tvSkip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvSao:
                ((ConnectActivity)getActivity()).showFragment(1);
                break;
            case R.id.btnConnect:
                presenter.toggleScan();
                break;
            case R.id.tvSkip:
                // The presenter is cancelled before the host finishes the connect flow.
                presenter.cancel();
                ((ConnectActivity)getActivity()).finishConnect();
                break;
        }
    }

    @Override
    public ConnectContract.Presenter createPresenter() {
        return new ConnectPresenter(this);
    }

    @Override
    public void showScanningView() {
        // The equipment image is hidden and the device list shown while scanning; the connect
        // button becomes a cancel action.
        binding.tvTips.setVisibility(View.VISIBLE);
        binding.tvTips.setText(R.string.connect_text_matching);
        binding.ivEquip.setImageResource(R.mipmap.ic_equip_blue);
        binding.ivEquip.setVisibility(View.GONE);
        binding.rv.setVisibility(View.VISIBLE);
        binding.btnConnect.setText(R.string.cancel);
        binding.tvSkip.setText(R.string.skip);
    }

    @Override
    public void onConnected() {
        ((ConnectActivity)getActivity()).finishConnect();
    }

    @Override
    public View getCardView() {
        return binding.cardView;
    }

    @Override
    public void onDeviceFound(g.a.b.h.c_2 item) {
        adapter.U0(item);
    }

    @Override
    public boolean y(View view, int position) {
        // A null from u2 leaves the click unhandled. The cast assumes each list item is a
        // DeviceItem, and both paths return false.
        g.a.b.h.c_2 item = adapter.u2(position);
        if (item == null){
            return false;
        }
        DeviceItem blueItem = (DeviceItem) item;
        presenter.connect(blueItem.getDevice());
        return false;
    }

    @Override
    public View getConnectButton() {
        return binding.btnConnect;
    }
}
