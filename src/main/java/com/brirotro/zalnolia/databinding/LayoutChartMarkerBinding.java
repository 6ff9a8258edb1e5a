/*
 * Wraps the layout_chart_marker layout, exposing its ConstraintLayout and the date, temperature
 * and time TextViews as final fields. Each static factory inflates or binds with that layout id
 * through ViewDataBinding, either with a supplied component or with
 * DataBindingUtil.getDefaultComponent. The component-less overloads just forward to the deprecated
 * ones. Views are located once when the binding is built, and callers set marker text through the
 * fields directly.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public abstract class LayoutChartMarkerBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final TextView tvDate;
    @NonNull
    public final TextView tvTemperature;
    @NonNull
    public final TextView tvTime;

    /**
     * The ConstraintLayout and the three TextViews must arrive in this order, because each one is
     * assigned to the field of the same position.
     */
    protected LayoutChartMarkerBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ConstraintLayout root, TextView tvDate, TextView tvTemperature, TextView tvTime) {
        super(_bindingComponent, _root, _localFieldCount);
        this.root = root;
        this.tvDate = tvDate;
        this.tvTemperature = tvTemperature;
        this.tvTime = tvTime;
    }

    @NonNull
    @Deprecated
    public static LayoutChartMarkerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<LayoutChartMarkerBinding>inflateInternal(inflater, R.layout.layout_chart_marker, null, false, component);
    }

    @NonNull
    public static LayoutChartMarkerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LayoutChartMarkerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true, the inflated marker is added to the given parent at once.
        return ViewDataBinding.<LayoutChartMarkerBinding>inflateInternal(inflater, R.layout.layout_chart_marker, root, attachToRoot, component);
    }

    @NonNull
    public static LayoutChartMarkerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static LayoutChartMarkerBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds only when the view was inflated from layout_chart_marker.
        return (LayoutChartMarkerBinding)bind(component, view, R.layout.layout_chart_marker);
    }

    @NonNull
    public static LayoutChartMarkerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
}
