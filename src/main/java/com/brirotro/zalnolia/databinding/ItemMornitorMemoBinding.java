/*
 * Ties the item_mornitor_memo layout to two text views, tvTime and tvValue, and supplies static
 * factories for that binding. The overloads without a component supply DataBindingUtil's default
 * one and forward, so inflation and binding both resolve through R.layout.item_mornitor_memo.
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

public abstract class ItemMornitorMemoBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvValue;

  /**
   * Both views are TextViews passed as tvTime then tvValue; a subclass swapping them would compile
   * yet put each field on the other view.
   */
  protected ItemMornitorMemoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvTime, TextView tvValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvTime = tvTime;
    this.tvValue = tvValue;
  }

  @NonNull
  public static ItemMornitorMemoBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards to inflation with a null parent and no attaching, leaving the caller to add the
    // root.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemMornitorMemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // A non-null parent supplies layout params; it only receives the root when attachToRoot is
    // true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMornitorMemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemMornitorMemoBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_mornitor_memo, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemMornitorMemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same result as the four-argument overload called with null and false.
    return (ItemMornitorMemoBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_mornitor_memo, null, false, component);
  }

  public static ItemMornitorMemoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMornitorMemoBinding bind(@NonNull View view, @Nullable Object component) {
    // Reuses an inflated view; the cast to this type fails for a view from any other layout.
    return (ItemMornitorMemoBinding)bind(component, view, R.layout.item_mornitor_memo);
  }
}
