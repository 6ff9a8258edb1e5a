/*
 * Gives typed access to the single ImageView, iv, of the content_photo_view layout. Inflation
 * reaches ViewDataBinding.inflateInternal with R.layout.content_photo_view. Binding an existing
 * view uses the static ViewDataBinding.bind helper. Calls without a component argument pass
 * DataBindingUtil.getDefaultComponent().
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

public abstract class ContentPhotoViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView iv;

  /**
   * The subclass passes the mapped ImageView here after mapBindings has located it by its id.
   */
  protected ContentPhotoViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iv = iv;
  }

  @NonNull
  public static ContentPhotoViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and attachToRoot false through the component overload, so the caller
    // attaches the returned root.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ContentPhotoViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentPhotoViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root supplies layout params for the inflated view and, when attachToRoot is true, also
    // becomes its parent.
    return (ContentPhotoViewBinding)ViewDataBinding.inflateInternal(inflater, R.layout.content_photo_view, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ContentPhotoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ContentPhotoViewBinding)ViewDataBinding.inflateInternal(inflater, R.layout.content_photo_view, null, false, component);
  }

  public static ContentPhotoViewBinding bind(@NonNull View view) {
    // Delegates to the component overload with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContentPhotoViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated content_photo_view layout for the id mapping to
    // locate iv.
    return (ContentPhotoViewBinding)bind(component, view, R.layout.content_photo_view);
  }
}
