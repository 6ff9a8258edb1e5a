/*
 * Exposes three views of a layout, two TextViews and an EditText, plus the static factories that
 * build a binding for it. Overloads without a component fetch DataBindingUtil's default component
 * and forward to the deprecated ones. Those call ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with the content_connect_input_pass layout id. A subclass pulls the views
 * out of the inflated hierarchy and hands them to the protected constructor.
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

public abstract class ContentConnectInputPassBinding extends ViewDataBinding {

    // views
    @NonNull
    public final android.widget.TextView btOk;
    @NonNull
    public final android.widget.EditText etInput;
    @NonNull
    public final android.widget.TextView tvSn;


    /**
     * localFieldCount tells ViewDataBinding how many observable fields to track, and the subclass
     * in this package passes 0. The view arguments are stored as given, with no checks, so they
     * must match the layout's views.
     */
    protected ContentConnectInputPassBinding(Object bindingComponent, View root, int localFieldCount
                                             , android.widget.TextView btOk
                                             , android.widget.EditText etInput
                                             , android.widget.TextView tvSn
    ) {
        super(bindingComponent, root, localFieldCount);
        this.btOk = btOk;
        this.etInput = etInput;
        this.tvSn = tvSn;
    }

    // inflate
    @NonNull
    public static ContentConnectInputPassBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ContentConnectInputPassBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent with attachToRoot false returns the hierarchy unattached, and no parent
        // layout params are applied to its root.
        return ViewDataBinding.inflateInternal(inflater, R.layout.content_connect_input_pass, null, false, component);
    }

    @NonNull
    public static ContentConnectInputPassBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ContentConnectInputPassBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ContentConnectInputPassBinding>inflateInternal(inflater, R.layout.content_connect_input_pass, root, attachToRoot, component);
    }

    @NonNull
    public static ContentConnectInputPassBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ContentConnectInputPassBinding bind(@NonNull View view, @Nullable Object component) {
        return (ContentConnectInputPassBinding) ViewDataBinding.bind(component, view, R.layout.content_connect_input_pass);
    }
}
