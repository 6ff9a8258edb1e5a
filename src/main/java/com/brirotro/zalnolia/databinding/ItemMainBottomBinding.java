/*
 * Ties the item_main_bottom layout to an avatar image view and a name text view and supplies
 * static factories for that binding. Each convenience overload supplies DataBindingUtil's default
 * component and forwards, so all creation funnels into inflateInternal or bind with
 * R.layout.item_main_bottom.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public abstract class ItemMainBottomBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final TextView tvName;

  /**
   * Stores the avatar and name views once in final fields; callers reach them directly, with no
   * lookup by id.
   */
  protected ItemMainBottomBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivAvatar, TextView tvName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivAvatar = ivAvatar;
    this.tvName = tvName;
  }

  @NonNull
  public static ItemMainBottomBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and attachToRoot false, so the caller must add the
    // returned root to a container itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemMainBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMainBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemMainBottomBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_main_bottom, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemMainBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing null and false here means no parent is used for layout params and nothing is
    // attached.
    return (ItemMainBottomBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_main_bottom, null, false, component);
  }

  public static ItemMainBottomBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMainBottomBinding bind(@NonNull View view, @Nullable Object component) {
    // Reuses an inflated view instead of inflating again; the cast to this type fails for a view
    // inflated from another layout.
    return (ItemMainBottomBinding)bind(component, view, R.layout.item_main_bottom);
  }
}
