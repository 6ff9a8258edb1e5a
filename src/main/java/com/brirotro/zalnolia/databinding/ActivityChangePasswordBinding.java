/*
 * Gives typed access to the views of the activity_change_password layout: a save button, three
 * LoginInputView fields and a CustomToolbar. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with that layout id, and both bind overloads end in
 * ViewDataBinding.bind. Where the caller passes no component, DataBindingUtil's default component
 * is used. A subclass finds the views and hands them to the constructor, which stores each one
 * once in a final field.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.baselibrary.view.CustomToolbar;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.widget.LoginInputView;

public abstract class ActivityChangePasswordBinding extends ViewDataBinding {
  @NonNull
  public final Button btnSave;

  @NonNull
  public final LoginInputView livConfirmPass;

  @NonNull
  public final LoginInputView livNewPass;

  @NonNull
  public final LoginInputView livOldPass;

  @NonNull
  public final CustomToolbar titleBar;

  /**
   * The view arguments are stored exactly as given and cannot be replaced afterwards, because the
   * fields are final. _localFieldCount is passed straight to ViewDataBinding.
   */
  protected ActivityChangePasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnSave, LoginInputView livConfirmPass, LoginInputView livNewPass,
      LoginInputView livOldPass, CustomToolbar titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSave = btnSave;
    this.livConfirmPass = livConfirmPass;
    this.livNewPass = livNewPass;
    this.livOldPass = livOldPass;
    this.titleBar = titleBar;
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent by delegating to the two-argument overload, which passes a null
    // root and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds only the default component. Layout params come from root, and the inflated view is
    // added to root only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityChangePasswordBinding>inflateInternal(inflater, R.layout.activity_change_password, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Behaves like the four-argument form with a null root and attachToRoot false, so the returned
    // root view has no parent.
    return ViewDataBinding.<ActivityChangePasswordBinding>inflateInternal(inflater, R.layout.activity_change_password, null, false, component);
  }

  public static ActivityChangePasswordBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the binding component instance typed as Object.
   */
  @Deprecated
  public static ActivityChangePasswordBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast succeeds only for a view inflated from activity_change_password; that layout id is
    // passed along with the view and component.
    return (ActivityChangePasswordBinding)bind(component, view, R.layout.activity_change_password);
  }
}
