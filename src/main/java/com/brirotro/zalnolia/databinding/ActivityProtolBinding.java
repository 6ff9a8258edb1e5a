/*
 * Gives typed access to the activity_protol layout, which exposes a CustomToolbar titleBar and a
 * TextView tv. The inflate overloads all reach ViewDataBinding.inflateInternal with that layout
 * id. The short ones supply DataBindingUtil's default component. bind wraps a view tree that has
 * already been inflated.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.baselibrary.view.CustomToolbar;
import com.brirotro.zalnolia.R;

public abstract class ActivityProtolBinding extends ViewDataBinding {
  /**
   * Typed as the base library's CustomToolbar, so the view in the layout must be that class or a
   * subclass for the cast in the subclass to succeed.
   */
  @NonNull
  public final CustomToolbar titleBar;

  @NonNull
  public final TextView tv;

  /**
   * titleBar must come before tv here, which is the order the subclass passes its slots.
   */
  protected ActivityProtolBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomToolbar titleBar,
      TextView tv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleBar = titleBar;
    this.tv = tv;
  }

  @NonNull
  public static ActivityProtolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityProtolBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityProtolBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root provides layout parameters, and the view is attached only when attachToRoot is true.
    return (ActivityProtolBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_protol, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityProtolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent and no attach, leaving the caller to add the returned root view.
    return (ActivityProtolBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_protol, null, false, component);
  }

  public static ActivityProtolBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityProtolBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks the binding up through the base class's static bind with this layout id, then casts
    // it.
    return (ActivityProtolBinding)bind(component, view, R.layout.activity_protol);
  }
}
