/*
 * Declares typed, final references to the 28 views of R.layout.fragment_equipment, plus the static
 * entry points that create or look up this binding. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with this layout id, and every bind overload ends in the
 * superclass bind with the same id. Each result is cast to this abstract type, while the concrete
 * subclass supplies the views through the protected constructor. Calls without a component
 * argument pass DataBindingUtil.getDefaultComponent(), which stays null unless the app has set
 * one.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.widget.MainLineChart;
import com.brirotro.zalnolia.widget.SquareFrameLayout;

public abstract class FragmentEquipmentBinding extends ViewDataBinding {
    /**
     * Each field is set once by the constructor and then read directly. The parameters arrive in
     * alphabetical field order, not layout order.
     */
    public final MainLineChart baseLineChart;

    public final Button bt;

    public final Button btnMeasure;

    public final TextView btnSetting;

    public final SwitchCompat cbRemoteMonitor;

    public final CardView cvMemo;

    public final CardView cvTemp;

    public final SquareFrameLayout fl;

    public final FrameLayout flWarrning;

    public final ImageView ivAvatar;

    public final ImageView ivCloud;

    public final ImageView ivInfo;

    public final ImageView ivWaveBall;

    public final LinearLayout llHandle;

    public final RecyclerView lvMembers;

    public final RelativeLayout rlAvatar;

    public final LinearLayout rlCenter;

    public final SquareFrameLayout rlWaveBall;

    public final TextView tvConnectState;

    public final TextView tvDeviceName;

    public final TextView tvName;

    public final TextView tvPower;

    public final TextView tvRemoteMonitor;

    public final TextView tvSelecte;

    public final TextView tvTemp;

    public final TextView tvTime;

    public final TextView tvWarrning;

    public final View v1;

    /**
     * _localFieldCount tells the superclass how many observable fields to track. Views are stored
     * exactly as passed, with no checks, so a null argument stays null in its field.
     */
    protected FragmentEquipmentBinding(Object _bindingComponent, View _root,
        int _localFieldCount, MainLineChart baseLineChart, Button bt, Button btnMeasure,
        TextView btnSetting, SwitchCompat cbRemoteMonitor, CardView cvMemo, CardView cvTemp,
        SquareFrameLayout fl, FrameLayout flWarrning, ImageView ivAvatar, ImageView ivCloud,
        ImageView ivInfo, ImageView ivWaveBall, LinearLayout llHandle, RecyclerView lvMembers,
        RelativeLayout rlAvatar, LinearLayout rlCenter, SquareFrameLayout rlWaveBall,
        TextView tvConnectState, TextView tvDeviceName, TextView tvName, TextView tvPower,
        TextView tvRemoteMonitor, TextView tvSelecte, TextView tvTemp, TextView tvTime,
        TextView tvWarrning, View v1) {
        super(_bindingComponent, _root, _localFieldCount);
        this.baseLineChart = baseLineChart;
        this.bt = bt;
        this.btnMeasure = btnMeasure;
        this.btnSetting = btnSetting;
        this.cbRemoteMonitor = cbRemoteMonitor;
        this.cvMemo = cvMemo;
        this.cvTemp = cvTemp;
        this.fl = fl;
        this.flWarrning = flWarrning;
        this.ivAvatar = ivAvatar;
        this.ivCloud = ivCloud;
        this.ivInfo = ivInfo;
        this.ivWaveBall = ivWaveBall;
        this.llHandle = llHandle;
        this.lvMembers = lvMembers;
        this.rlAvatar = rlAvatar;
        this.rlCenter = rlCenter;
        this.rlWaveBall = rlWaveBall;
        this.tvConnectState = tvConnectState;
        this.tvDeviceName = tvDeviceName;
        this.tvName = tvName;
        this.tvPower = tvPower;
        this.tvRemoteMonitor = tvRemoteMonitor;
        this.tvSelecte = tvSelecte;
        this.tvTemp = tvTemp;
        this.tvTime = tvTime;
        this.tvWarrning = tvWarrning;
        this.v1 = v1;
    }

    /**
     * Goes through the two-argument overload with no parent and no attaching, so the root gets no
     * layout parameters from a parent.
     */
    public static FragmentEquipmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentEquipmentBinding inflate(LayoutInflater inflater,
        ViewGroup parent, boolean attachToParent) {
        // Supplying a parent lets the root take layout parameters from it, and attachToParent true
        // also adds the root to that parent.
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentEquipmentBinding inflate(LayoutInflater inflater,
        ViewGroup parent, boolean attachToParent, Object component) {
        // inflateInternal inflates the layout with this id and returns its binding, which the cast
        // narrows to this type.
        return (FragmentEquipmentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_equipment, parent, attachToParent, component);
    }

    public static FragmentEquipmentBinding bind(View view) {
        // Returns the binding for a view already inflated from this layout, using the default
        // component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }


    @Deprecated
    public static FragmentEquipmentBinding inflate(LayoutInflater inflater,
        Object component) {
        // Behaves like the four-argument form with a null parent and attachToParent false.
        return (FragmentEquipmentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_equipment, null, false, component);
    }

    @Deprecated
    public static FragmentEquipmentBinding bind(View view,
        Object component) {
        // Binds with this layout's id, so the view passed in is expected to be the root of a
        // fragment_equipment inflation for the cast to hold.
        return (FragmentEquipmentBinding)bind(component, view, R.layout.fragment_equipment);
    }
}
