/*
 * Exposes two views of a layout, a LandspaceLineShadowChart and a CustomToolbar, plus static
 * factories for it. The component-free inflate and bind overloads resolve DataBindingUtil's
 * default component. They forward to deprecated versions that give ViewDataBinding the
 * content_land_space layout id. Subclasses provide the two views through the protected
 * constructor.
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

public abstract class ContentLandSpaceBinding extends ViewDataBinding {

    // views
    @NonNull
    public final com.brirotro.zalnolia.widget.LandspaceLineShadowChart baseLineChart;
    @NonNull
    public final com.brirotro.baselibrary.view.CustomToolbar titleBar;


    /**
     * Parameter order is chart first, then toolbar, and the subclass passes its slots in that
     * order. localFieldCount is forwarded unchanged.
     */
    protected ContentLandSpaceBinding(Object bindingComponent, View root, int localFieldCount
                                      , com.brirotro.zalnolia.widget.LandspaceLineShadowChart baseLineChart
                                      , com.brirotro.baselibrary.view.CustomToolbar titleBar
    ) {
        super(bindingComponent, root, localFieldCount);
        this.baseLineChart = baseLineChart;
        this.titleBar = titleBar;
    }

    // inflate
    @NonNull
    public static ContentLandSpaceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ContentLandSpaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent and attachToRoot false means the root comes back unattached and without parent
        // layout params.
        return ViewDataBinding.inflateInternal(inflater, R.layout.content_land_space, null, false, component);
    }

    @NonNull
    public static ContentLandSpaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ContentLandSpaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // If attachToRoot is false, root only supplies layout params and the caller must add the
        // view itself.
        return ViewDataBinding.<ContentLandSpaceBinding>inflateInternal(inflater, R.layout.content_land_space, root, attachToRoot, component);
    }

    @NonNull
    public static ContentLandSpaceBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ContentLandSpaceBinding bind(@NonNull View view, @Nullable Object component) {
        // Wraps an already inflated view, and the cast yields this abstract type.
        return (ContentLandSpaceBinding) ViewDataBinding.bind(component, view, R.layout.content_land_space);
    }
}
