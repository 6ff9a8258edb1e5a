/*
 * Ties the item_member layout to nine views, among them a SwipeItemLayout, a FrameLayout named
 * llDelete, two RelativeLayouts, three image views and two text views. Static factories create the
 * binding either by inflating item_member or by wrapping a view already inflated from it, and the
 * default-component overloads fill in DataBindingUtil's component and forward. Any subclass passes
 * the views in the constructor's fixed parameter order, which is alphabetical by field name, so a
 * subclass that maps views by slot must line up each slot with the matching parameter.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.widget.SwipeItemLayout;

public abstract class ItemMemberBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivCloud;

  @NonNull
  public final FrameLayout llDelete;

  @NonNull
  public final RelativeLayout rlAvatar;

  @NonNull
  public final RelativeLayout rlMember;

  @NonNull
  public final SwipeItemLayout swipeItemLayout;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvUsing;

  /**
   * Parameter order is ivArrow, ivAvatar, ivCloud, llDelete, rlAvatar, rlMember, swipeItemLayout,
   * tvName, tvUsing; swapping two views of the same type would compile yet bind the wrong view.
   */
  protected ItemMemberBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivArrow, ImageView ivAvatar, ImageView ivCloud, FrameLayout llDelete,
      RelativeLayout rlAvatar, RelativeLayout rlMember, SwipeItemLayout swipeItemLayout,
      TextView tvName, TextView tvUsing) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivArrow = ivArrow;
    this.ivAvatar = ivAvatar;
    this.ivCloud = ivCloud;
    this.llDelete = llDelete;
    this.rlAvatar = rlAvatar;
    this.rlMember = rlMember;
    this.swipeItemLayout = swipeItemLayout;
    this.tvName = tvName;
    this.tvUsing = tvUsing;
  }

  @NonNull
  public static ItemMemberBinding inflate(@NonNull LayoutInflater inflater) {
    // Ends in inflateInternal with a null parent, so the returned root is not attached anywhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true the parent must not be null, because the root is added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemMemberBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_member, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ItemMemberBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_member, null, false, component);
  }

  public static ItemMemberBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMemberBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast to ItemMemberBinding fails if the view was inflated from a layout other than
    // item_member.
    return (ItemMemberBinding)bind(component, view, R.layout.item_member);
  }
}
