/*
 * Exposes fourteen views of a layout, along with the static factories that produce a binding for
 * it. The views include a HistoryLineChat, an ImageView, a RecyclerView, a CustomToolbar and ten
 * TextViews. Every factory that omits a component fills in DataBindingUtil's default one and
 * delegates to a deprecated overload. That overload passes the content_member_history layout id to
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind. A subclass supplies the views through
 * the protected constructor, and from then on the public fields are fixed.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public abstract class ContentMemberHistoryBinding extends ViewDataBinding {

    // views
    @NonNull
    public final com.brirotro.zalnolia.widget.HistoryLineChat baseLineChart;
    @NonNull
    public final android.widget.ImageView ivAvatar;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView rvDate;
    @NonNull
    public final com.brirotro.baselibrary.view.CustomToolbar titleBar;
    @NonNull
    public final android.widget.TextView tvDay;
    @NonNull
    public final android.widget.TextView tvHighCount;
    @NonNull
    public final android.widget.TextView tvHighTemperature;
    @NonNull
    public final android.widget.TextView tvMonth;
    @NonNull
    public final android.widget.TextView tvName;
    @NonNull
    public final android.widget.TextView tvQuarter1;
    @NonNull
    public final android.widget.TextView tvQuarter2;
    @NonNull
    public final android.widget.TextView tvQuarter3;
    @NonNull
    public final android.widget.TextView tvQuarter4;
    @NonNull
    public final android.widget.TextView tvReport;


    /**
     * Takes the fourteen views in declaration order and assigns each to its field without checks.
     * A subclass must pass them in exactly this order. A swap among the ten TextView parameters
     * would still compile but attach the wrong view to a field.
     */
    protected ContentMemberHistoryBinding(Object bindingComponent, View root, int localFieldCount
                                          , com.brirotro.zalnolia.widget.HistoryLineChat baseLineChart
                                          , android.widget.ImageView ivAvatar
                                          , androidx.recyclerview.widget.RecyclerView rvDate
                                          , com.brirotro.baselibrary.view.CustomToolbar titleBar
                                          , android.widget.TextView tvDay
                                          , android.widget.TextView tvHighCount
                                          , android.widget.TextView tvHighTemperature
                                          , android.widget.TextView tvMonth
                                          , android.widget.TextView tvName
                                          , android.widget.TextView tvQuarter1
                                          , android.widget.TextView tvQuarter2
                                          , android.widget.TextView tvQuarter3
                                          , android.widget.TextView tvQuarter4
                                          , android.widget.TextView tvReport
    ) {
        super(bindingComponent, root, localFieldCount);
        this.baseLineChart = baseLineChart;
        this.ivAvatar = ivAvatar;
        this.rvDate = rvDate;
        this.titleBar = titleBar;
        this.tvDay = tvDay;
        this.tvHighCount = tvHighCount;
        this.tvHighTemperature = tvHighTemperature;
        this.tvMonth = tvMonth;
        this.tvName = tvName;
        this.tvQuarter1 = tvQuarter1;
        this.tvQuarter2 = tvQuarter2;
        this.tvQuarter3 = tvQuarter3;
        this.tvQuarter4 = tvQuarter4;
        this.tvReport = tvReport;
    }

    // inflate
    @NonNull
    public static ContentMemberHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates to the deprecated overload, so callers get the default component without
        // naming it.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ContentMemberHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Returns a detached hierarchy: no parent, attachToRoot false, and no parent layout params
        // on the root.
        return ViewDataBinding.inflateInternal(inflater, R.layout.content_member_history, null, false, component);
    }

    @NonNull
    public static ContentMemberHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ContentMemberHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // attachToRoot true adds the new hierarchy to root, while false only borrows root's layout
        // params.
        return ViewDataBinding.<ContentMemberHistoryBinding>inflateInternal(inflater, R.layout.content_member_history, root, attachToRoot, component);
    }

    @NonNull
    public static ContentMemberHistoryBinding bind(@NonNull View view) {
        // Binds an existing view using the default component rather than inflating a new
        // hierarchy.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ContentMemberHistoryBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id passed here selects which binding ViewDataBinding builds for the view, and
        // the result is cast to this abstract type.
        return (ContentMemberHistoryBinding) ViewDataBinding.bind(component, view, R.layout.content_member_history);
    }
}
