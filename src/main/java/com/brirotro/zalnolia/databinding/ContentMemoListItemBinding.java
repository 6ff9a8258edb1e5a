/*
 * Exposes the content_memo_list_item layout as a typed binding holding ten views: a CheckBox, an
 * ImageView, a SwipeLayout from the daimajia swipe library and seven TextViews. The protected
 * constructor stores each view in a public final field. Inflate overloads end in
 * ViewDataBinding.inflateInternal and bind overloads in the base bind, both with
 * R.layout.content_memo_list_item. DataBindingUtil's default component is used when none is given.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;
import com.daimajia.swipe.SwipeLayout;

public abstract class ContentMemoListItemBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox cb;

  @NonNull
  public final ImageView ivHead;

  /**
   * The subclass fills this field from slot 0, the layout root itself, so it is the same object as
   * getRoot().
   */
  @NonNull
  public final SwipeLayout swipe;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvRemark;

  @NonNull
  public final TextView tvRemarkTitle;

  @NonNull
  public final TextView tvTemperature;

  @NonNull
  public final TextView tvTitle;

  /**
   * The seven TextView parameters share a type, so their order must match the subclass's super
   * call exactly. A swap would still compile and would put text in the wrong view.
   */
  protected ContentMemoListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox cb,
      ImageView ivHead,
      SwipeLayout swipe,
      TextView tvDate,
      TextView tvDelete,
      TextView tvName,
      TextView tvRemark,
      TextView tvRemarkTitle,
      TextView tvTemperature,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cb = cb;
    this.ivHead = ivHead;
    this.swipe = swipe;
    this.tvDate = tvDate;
    this.tvDelete = tvDelete;
    this.tvName = tvName;
    this.tvRemark = tvRemark;
    this.tvRemarkTitle = tvRemarkTitle;
    this.tvTemperature = tvTemperature;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ContentMemoListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ContentMemoListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passing a parent with attachToRoot false gives the item the parent's layout parameters while
    // leaving it detached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentMemoListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (ContentMemoListItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.content_memo_list_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ContentMemoListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ContentMemoListItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.content_memo_list_item, null, false, component);
  }

  public static ContentMemoListItemBinding bind(@NonNull View view) {
    // Uses DataBindingUtil's default component, which is null unless one has been set.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContentMemoListItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (ContentMemoListItemBinding)bind(component, view, R.layout.content_memo_list_item);
  }
}
