/*
 * Gives typed access to three id-bearing views of content_scan_code: a FrameLayout flScan, an
 * ImageView ivAlbum and a CustomToolbar. All inflate overloads reach
 * ViewDataBinding.inflateInternal with R.layout.content_scan_code. The bind overloads wrap a view
 * that is already inflated. Overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent().
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.baselibrary.view.CustomToolbar;
import com.brirotro.zalnolia.R;

public abstract class ContentScanCodeBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout flScan;

  @NonNull
  public final ImageView ivAlbum;

  @NonNull
  public final CustomToolbar titleBar;

  /**
   * Each of the three parameters has a distinct type, so an argument placed in the wrong position
   * fails at the subclass's cast rather than silently swapping fields.
   */
  protected ContentScanCodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout flScan,
      ImageView ivAlbum,
      CustomToolbar titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flScan = flScan;
    this.ivAlbum = ivAlbum;
    this.titleBar = titleBar;
  }

  @NonNull
  public static ContentScanCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and attachToRoot false via the component overload, so the caller must
    // attach the returned root.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ContentScanCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentScanCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root supplies layout params for the inflated view and, when attachToRoot is true, also
    // becomes its parent, as LayoutInflater does.
    return (ContentScanCodeBinding)ViewDataBinding.inflateInternal(inflater, R.layout.content_scan_code, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ContentScanCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ContentScanCodeBinding)ViewDataBinding.inflateInternal(inflater, R.layout.content_scan_code, null, false, component);
  }

  public static ContentScanCodeBinding bind(@NonNull View view) {
    // Delegates to the component overload using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContentScanCodeBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated content_scan_code layout so that flScan, ivAlbum
    // and titleBar can be found by id.
    return (ContentScanCodeBinding)bind(component, view, R.layout.content_scan_code);
  }
}
