/*
 * Ties the item_member_main layout to four views, an avatar image, a cloud image, the
 * RelativeLayout holding the avatar, and a name text view. Static factories create the binding by
 * inflating item_member_main or by wrapping an already inflated view, and the overloads without a
 * component forward with DataBindingUtil's default component. Views are passed to the constructor
 * in the order ivAvatar, ivCloud, rlAvatar, tvName, which any subclass must follow when casting
 * found views.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public abstract class ItemMemberMainBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivCloud;

  @NonNull
  public final RelativeLayout rlAvatar;

  @NonNull
  public final TextView tvName;

  /**
   * ivAvatar and ivCloud share a type, so passing them in swapped order would compile but bind
   * each field to the other view.
   */
  protected ItemMemberMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivAvatar, ImageView ivCloud, RelativeLayout rlAvatar, TextView tvName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivAvatar = ivAvatar;
    this.ivCloud = ivCloud;
    this.rlAvatar = rlAvatar;
    this.tvName = tvName;
  }

  @NonNull
  public static ItemMemberMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards with a null parent and attachToRoot false, so sizing comes from the layout alone
    // until the caller attaches the root.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemMemberMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // A parent given here supplies layout params even when attachToRoot is false.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMemberMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemMemberMainBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_member_main, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemMemberMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same inflation as the four-argument form with no parent, kept as a separate entry point for
    // callers that pass only a component.
    return (ItemMemberMainBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_member_main, null, false, component);
  }

  public static ItemMemberMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMemberMainBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an existing view; a view from another layout makes the cast to ItemMemberMainBinding
    // fail.
    return (ItemMemberMainBinding)bind(component, view, R.layout.item_member_main);
  }
}
