/*
 * Exposes six views of a layout, together with the static inflate and bind factories for it. The
 * views are a Button, an ImageView, a plain View, two LoginInputView widgets and a CustomToolbar.
 * Factories lacking a component use DataBindingUtil.getDefaultComponent() and delegate to the
 * deprecated overloads, which hand the content_forgot_pass2 layout id to ViewDataBinding. A
 * subclass locates the views and passes them in through the protected constructor, after which the
 * public fields are fixed.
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

public abstract class ContentForgotPass2Binding extends ViewDataBinding {

    // views
    @NonNull
    public final android.widget.Button btOk;
    @NonNull
    public final android.widget.ImageView ivTop;
    @NonNull
    public final android.view.View line;
    @NonNull
    public final com.brirotro.zalnolia.widget.LoginInputView livPass;
    @NonNull
    public final com.brirotro.zalnolia.widget.LoginInputView livPass2;
    @NonNull
    public final com.brirotro.baselibrary.view.CustomToolbar titleBar;


    /**
     * Fields are assigned in the same order as the parameters. localFieldCount goes straight to
     * ViewDataBinding and is 0 for the subclass in this package.
     */
    protected ContentForgotPass2Binding(Object bindingComponent, View root, int localFieldCount
                                        , android.widget.Button btOk
                                        , android.widget.ImageView ivTop
                                        , android.view.View line
                                        , com.brirotro.zalnolia.widget.LoginInputView livPass
                                        , com.brirotro.zalnolia.widget.LoginInputView livPass2
                                        , com.brirotro.baselibrary.view.CustomToolbar titleBar
    ) {
        super(bindingComponent, root, localFieldCount);
        this.btOk = btOk;
        this.ivTop = ivTop;
        this.line = line;
        this.livPass = livPass;
        this.livPass2 = livPass2;
        this.titleBar = titleBar;
    }

    // inflate
    @NonNull
    public static ContentForgotPass2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ContentForgotPass2Binding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates without a parent, so the returned root is detached and carries no parent layout
        // params.
        return ViewDataBinding.inflateInternal(inflater, R.layout.content_forgot_pass2, null, false, component);
    }

    @NonNull
    public static ContentForgotPass2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ContentForgotPass2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true the new hierarchy is added to root. Otherwise root just provides
        // layout params.
        return ViewDataBinding.<ContentForgotPass2Binding>inflateInternal(inflater, R.layout.content_forgot_pass2, root, attachToRoot, component);
    }

    @NonNull
    public static ContentForgotPass2Binding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ContentForgotPass2Binding bind(@NonNull View view, @Nullable Object component) {
        // Binds an existing view instead of inflating, and the layout id tells ViewDataBinding
        // which binding type to build.
        return (ContentForgotPass2Binding) ViewDataBinding.bind(component, view, R.layout.content_forgot_pass2);
    }
}
