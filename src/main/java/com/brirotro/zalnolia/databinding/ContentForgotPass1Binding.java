/*
 * Exposes nine views of a layout and the static factories that create a binding for it. Among the
 * views are a Button, an ImageView, a plain View, two LoginInputView widgets, a Spinner, a
 * CustomToolbar and a TextView. Each factory without a component argument resolves
 * DataBindingUtil's default component and delegates to its deprecated twin. The twin passes the
 * content_forgot_pass1 layout id to ViewDataBinding.inflateInternal or ViewDataBinding.bind. The
 * references are final and fixed once the protected constructor has run.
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

public abstract class ContentForgotPass1Binding extends ViewDataBinding {

    // views
    @NonNull
    public final android.widget.Button btNext;
    @NonNull
    public final android.widget.ImageView ivTop;
    @NonNull
    public final android.view.View line;
    @NonNull
    public final com.brirotro.zalnolia.widget.LoginInputView livSms;
    @NonNull
    public final com.brirotro.zalnolia.widget.LoginInputView livUsername;
    @NonNull
    public final android.widget.LinearLayout ll;
    @NonNull
    public final android.widget.Spinner spArea;
    @NonNull
    public final com.brirotro.baselibrary.view.CustomToolbar titleBar;
    @NonNull
    public final android.widget.TextView tvSms;


    /**
     * Only a subclass can call this. It supplies the views in the order declared here, plus the
     * count of observed fields, which the subclass in this package sets to 0.
     */
    protected ContentForgotPass1Binding(Object bindingComponent, View root, int localFieldCount
                                        , android.widget.Button btNext
                                        , android.widget.ImageView ivTop
                                        , android.view.View line
                                        , com.brirotro.zalnolia.widget.LoginInputView livSms
                                        , com.brirotro.zalnolia.widget.LoginInputView livUsername
                                        , android.widget.LinearLayout ll
                                        , android.widget.Spinner spArea
                                        , com.brirotro.baselibrary.view.CustomToolbar titleBar
                                        , android.widget.TextView tvSms
    ) {
        super(bindingComponent, root, localFieldCount);
        this.btNext = btNext;
        this.ivTop = ivTop;
        this.line = line;
        this.livSms = livSms;
        this.livUsername = livUsername;
        this.ll = ll;
        this.spArea = spArea;
        this.titleBar = titleBar;
        this.tvSms = tvSms;
    }

    // inflate
    @NonNull
    public static ContentForgotPass1Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ContentForgotPass1Binding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.content_forgot_pass1, null, false, component);
    }

    @NonNull
    public static ContentForgotPass1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ContentForgotPass1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is true the new hierarchy is added to root. When false, root only
        // supplies layout params and the caller attaches the returned binding's root itself.
        return ViewDataBinding.<ContentForgotPass1Binding>inflateInternal(inflater, R.layout.content_forgot_pass1, root, attachToRoot, component);
    }

    @NonNull
    public static ContentForgotPass1Binding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ContentForgotPass1Binding bind(@NonNull View view, @Nullable Object component) {
        // Wraps a view already inflated from content_forgot_pass1 instead of inflating a new one,
        // and casts the result to this type.
        return (ContentForgotPass1Binding) ViewDataBinding.bind(component, view, R.layout.content_forgot_pass1);
    }
}
