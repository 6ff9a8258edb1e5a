/*
 * Holds typed, final references to four views of R.layout.fragment_member and offers static entry
 * points to inflate or bind that layout. Inflate overloads reach ViewDataBinding.inflateInternal
 * with this layout id, and bind overloads reach the superclass bind with the same id. Each result
 * is cast to this abstract type, whose views the subclass passes in through the constructor.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.widget.SwipeRecyclerView;

public abstract class FragmentMemberBinding extends ViewDataBinding {
    public final Button btnLabel;

    public final ImageButton ibAdd;

    public final SwipeRecyclerView srvMembers;

    public final SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Views are stored as passed, and the parameters come in alphabetical field order.
     */
    protected FragmentMemberBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button btnLabel, ImageButton ibAdd, SwipeRecyclerView srvMembers,
        SwipeRefreshLayout swipeRefreshLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnLabel = btnLabel;
        this.ibAdd = ibAdd;
        this.srvMembers = srvMembers;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * Null parent, not attached, so no parent layout parameters apply to the root.
     */
    public static FragmentMemberBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentMemberBinding inflate(LayoutInflater inflater, ViewGroup parent,
        boolean attachToParent) {
        // A parent supplies layout parameters, and attachToParent true also adds the root to it.
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentMemberBinding inflate(LayoutInflater inflater, ViewGroup parent,
        boolean attachToParent, Object component) {
        // Inflates fragment_member and narrows the returned binding to this type.
        return (FragmentMemberBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_member, parent, attachToParent, component);
    }

    public static FragmentMemberBinding bind(View view) {
        // Finds or creates the binding for a view inflated from fragment_member, using the default
        // component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }


    @Deprecated
    public static FragmentMemberBinding inflate(LayoutInflater inflater,
        Object component) {
        return (FragmentMemberBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_member, null, false, component);
    }

    @Deprecated
    public static FragmentMemberBinding bind(View view, Object component) {
        // Uses this layout's id, so the view is expected to be a fragment_member root.
        return (FragmentMemberBinding)bind(component, view, R.layout.fragment_member);
    }
}
