/*
 * Holds typed references to a ListView and a TextView of R.layout.fragment_product and offers
 * static inflate and bind entry points. Each overload passes this layout id to
 * ViewDataBinding.inflateInternal or to the superclass bind, and casts the result to this abstract
 * type.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public abstract class FragmentProductBinding extends ViewDataBinding {
    public final ListView lvProduct;

    public final TextView tvName;

    /**
     * Views are stored as passed, with no checks.
     */
    protected FragmentProductBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ListView lvProduct, TextView tvName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.lvProduct = lvProduct;
        this.tvName = tvName;
    }

    /**
     * Inflates without a parent or attaching, via the two-argument overload.
     */
    public static FragmentProductBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentProductBinding inflate(LayoutInflater inflater,
        ViewGroup parent, boolean attachToParent) {
        // A parent gives the root its layout parameters, and attachToParent true also adds the
        // root to it.
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentProductBinding inflate(LayoutInflater inflater,
        ViewGroup parent, boolean attachToParent, Object component) {
        return (FragmentProductBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_product, parent, attachToParent, component);
    }

    public static FragmentProductBinding bind(View view) {
        // Finds or creates the binding for a fragment_product view, using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }


    @Deprecated
    public static FragmentProductBinding inflate(LayoutInflater inflater,
        Object component) {
        return (FragmentProductBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_product, null, false, component);
    }

    @Deprecated
    public static FragmentProductBinding bind(View view, Object component) {
        // The view is expected to be a fragment_product root, since that layout id is passed.
        return (FragmentProductBinding)bind(component, view, R.layout.fragment_product);
    }
}
