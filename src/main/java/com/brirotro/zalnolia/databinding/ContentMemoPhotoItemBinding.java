/*
 * Gives typed access to the two ImageView fields of the content_memo_photo_item layout, ivDelete
 * and ivPhone. Each inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.content_memo_photo_item. Each bind overload wraps a view that is already inflated.
 * Overloads that take no component pass DataBindingUtil.getDefaultComponent().
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public abstract class ContentMemoPhotoItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivPhone;

  /**
   * Both view parameters are ImageView. A subclass that swaps its arguments still compiles, but it
   * silently puts the photo view into ivDelete, so callers depend on it keeping this order.
   */
  protected ContentMemoPhotoItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivDelete,
      ImageView ivPhone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivDelete = ivDelete;
    this.ivPhone = ivPhone;
  }

  @NonNull
  public static ContentMemoPhotoItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the component overload, which passes a null parent and attachToRoot false, so
    // the caller must add the returned root view to a layout itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ContentMemoPhotoItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentMemoPhotoItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Follows LayoutInflater rules: root supplies layout params for the inflated view and, when
    // attachToRoot is true, also becomes its parent.
    return (ContentMemoPhotoItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.content_memo_photo_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ContentMemoPhotoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ContentMemoPhotoItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.content_memo_photo_item, null, false, component);
  }

  public static ContentMemoPhotoItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContentMemoPhotoItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Uses the static ViewDataBinding.bind helper with this layout id, so the view passed in must
    // be the root of an inflated content_memo_photo_item layout.
    return (ContentMemoPhotoItemBinding)bind(component, view, R.layout.content_memo_photo_item);
  }
}
