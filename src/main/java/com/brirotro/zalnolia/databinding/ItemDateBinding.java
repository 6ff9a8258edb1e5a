/*
 * Ties the item_date layout to its two text views and supplies static ways to get a binding,
 * either by inflating that layout or by wrapping a view already inflated from it. The overloads
 * without a component argument fill in DataBindingUtil's default component and forward, so every
 * path ends in one inflateInternal or bind call keyed by R.layout.item_date.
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

public abstract class ItemDateBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvDay;

  @NonNull
  public final TextView tvMonth;

  /**
   * The two view fields are final and set only here, so a binding keeps pointing at the same views
   * for its whole life.
   */
  protected ItemDateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvDay, TextView tvMonth) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvDay = tvDay;
    this.tvMonth = tvMonth;
  }

  @NonNull
  public static ItemDateBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards through the component overload, which inflates with a null parent and attachToRoot
    // false, so the root has no parent when returned.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemDateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (ItemDateBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_date, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ItemDateBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_date, null, false, component);
  }

  public static ItemDateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemDateBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from item_date; a binding of any other class makes this cast
    // throw ClassCastException.
    return (ItemDateBinding)bind(component, view, R.layout.item_date);
  }
}
