/*
 * Ties the item_memo layout to a LinearLayout named llBack, text views for time and text, and two
 * plain views, vDivider and vPoint. Static factories either inflate item_memo or bind a view
 * already inflated from it, and the shorter overloads fill in DataBindingUtil's default component
 * before forwarding. Since vDivider and vPoint are declared as View, only methods of View are
 * available on them without a cast.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public abstract class ItemMemoBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout llBack;

  @NonNull
  public final TextView tvText;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final View vDivider;

  @NonNull
  public final View vPoint;

  /**
   * Parameter order is llBack, tvText, tvTime, vDivider, vPoint; the two TextViews and the two
   * Views share types, so a subclass swapping either pair would still compile.
   */
  protected ItemMemoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout llBack, TextView tvText, TextView tvTime, View vDivider, View vPoint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llBack = llBack;
    this.tvText = tvText;
    this.tvTime = tvTime;
    this.vDivider = vDivider;
    this.vPoint = vPoint;
  }

  @NonNull
  public static ItemMemoBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the component overload, which inflates with no parent and does not attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemMemoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true the root is added to the given parent, which then must not be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMemoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (ItemMemoBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_memo, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemMemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent means the root's layout params are not resolved against any container.
    return (ItemMemoBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_memo, null, false, component);
  }

  public static ItemMemoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMemoBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps an already inflated view; the cast fails if it came from a layout other than
    // item_memo.
    return (ItemMemoBinding)bind(component, view, R.layout.item_memo);
  }
}
