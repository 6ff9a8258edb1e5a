/*
 * Exposes the content_memo_photo_add_item layout as a typed binding whose only named view is the
 * ImageView ivPhone. Inflate overloads end in ViewDataBinding.inflateInternal and bind overloads
 * in the base bind, both with R.layout.content_memo_photo_add_item. The overloads without a
 * component argument pass DataBindingUtil's default component.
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

public abstract class ContentMemoPhotoAddItemBinding extends ViewDataBinding {
  /**
   * Set once by the constructor from mapped slot 1; the FrameLayout root that holds it is not
   * exposed by this class.
   */
  @NonNull
  public final ImageView ivPhone;

  protected ContentMemoPhotoAddItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivPhone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivPhone = ivPhone;
  }

  @NonNull
  public static ContentMemoPhotoAddItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ContentMemoPhotoAddItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passing the parent with attachToRoot false lets the item take the parent's layout parameters
    // while it stays detached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentMemoPhotoAddItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (ContentMemoPhotoAddItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.content_memo_photo_add_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ContentMemoPhotoAddItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, the root's XML layout attributes are not applied until it is added to a
    // parent.
    return (ContentMemoPhotoAddItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.content_memo_photo_add_item, null, false, component);
  }

  public static ContentMemoPhotoAddItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContentMemoPhotoAddItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (ContentMemoPhotoAddItemBinding)bind(component, view, R.layout.content_memo_photo_add_item);
  }
}
