/*
 * Ties the item_help_lv layout to its title and content text views and supplies static factories
 * for getting that binding. Calls without a component use DataBindingUtil's default component and
 * forward to the overload that takes one, so inflating and binding both resolve through
 * R.layout.item_help_lv.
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

import com.brirotro.zalnolia.R;

public abstract class ItemHelpLvBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  /**
   * Views arrive already found inside the root and are stored once in final fields; the local
   * field count goes straight to ViewDataBinding.
   */
  protected ItemHelpLvBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvContent, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ItemHelpLvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemHelpLvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the new root is added to the given parent; with false the parent only
    // supplies layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHelpLvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemHelpLvBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_help_lv, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemHelpLvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ItemHelpLvBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_help_lv, null, false, component);
  }

  public static ItemHelpLvBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemHelpLvBinding bind(@NonNull View view, @Nullable Object component) {
    // Works on a view that is already inflated; the result is cast to this type, so a view from a
    // different layout fails the cast.
    return (ItemHelpLvBinding)bind(component, view, R.layout.item_help_lv);
  }
}
