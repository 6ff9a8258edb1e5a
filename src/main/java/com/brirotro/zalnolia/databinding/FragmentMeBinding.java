/*
 * Holds typed, final references to the 13 views of R.layout.fragment_me, and offers static inflate
 * and bind entry points for that layout. The inflate overloads funnel into
 * ViewDataBinding.inflateInternal with this layout id. The bind overloads funnel into the
 * superclass bind with the same id, casting the result to this abstract type. The concrete
 * subclass fills the fields through the protected constructor, in alphabetical parameter order.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public abstract class FragmentMeBinding extends ViewDataBinding {
    public final Button btnLogout;

    public final ImageView ivAvatar;

    public final TextView tvAbout;

    public final TextView tvChangePassword;

    public final TextView tvDelete;

    public final TextView tvDescription;

    public final TextView tvDevice;

    public final TextView tvEasyUse;

    public final TextView tvFeedback;

    public final TextView tvHelp;

    public final TextView tvName;

    public final TextView tvUserIntroduce;

    public final TextView tvVideo;

    /**
     * Each view is stored as passed, with no null checks. _localFieldCount goes to the superclass,
     * which tracks that many observable fields.
     */
    protected FragmentMeBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button btnLogout, ImageView ivAvatar, TextView tvAbout, TextView tvChangePassword,
        TextView tvDelete, TextView tvDescription, TextView tvDevice, TextView tvEasyUse,
        TextView tvFeedback, TextView tvHelp, TextView tvName, TextView tvUserIntroduce,
        TextView tvVideo) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnLogout = btnLogout;
        this.ivAvatar = ivAvatar;
        this.tvAbout = tvAbout;
        this.tvChangePassword = tvChangePassword;
        this.tvDelete = tvDelete;
        this.tvDescription = tvDescription;
        this.tvDevice = tvDevice;
        this.tvEasyUse = tvEasyUse;
        this.tvFeedback = tvFeedback;
        this.tvHelp = tvHelp;
        this.tvName = tvName;
        this.tvUserIntroduce = tvUserIntroduce;
        this.tvVideo = tvVideo;
    }

    /**
     * Uses a null parent without attaching, through the two-argument overload, so the root
     * receives no parent layout parameters.
     */
    public static FragmentMeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentMeBinding inflate(LayoutInflater inflater, ViewGroup parent,
        boolean attachToParent) {
        // A non-null parent supplies layout parameters for the root, and attachToParent true also
        // adds the root to it.
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentMeBinding inflate(LayoutInflater inflater, ViewGroup parent,
        boolean attachToParent, Object component) {
        // Inflates fragment_me and narrows the returned binding to this type.
        return (FragmentMeBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_me, parent, attachToParent, component);
    }

    public static FragmentMeBinding bind(View view) {
        // Looks up or creates the binding for a view already inflated from fragment_me, using the
        // default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }


    @Deprecated
    public static FragmentMeBinding inflate(LayoutInflater inflater, Object component
        ) {
        return (FragmentMeBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_me, null, false, component);
    }

    @Deprecated
    public static FragmentMeBinding bind(View view, Object component) {
        // The view is expected to be the root of a fragment_me inflation, since the call uses that
        // layout's id.
        return (FragmentMeBinding)bind(component, view, R.layout.fragment_me);
    }
}
