/*
 * Holds typed references to the progress bar, toolbar and WebView of the content_web layout. Its
 * static factories inflate that layout or bind to an existing view, all through ViewDataBinding
 * with R.layout.content_web. Overloads without a component use
 * DataBindingUtil.getDefaultComponent().
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.baselibrary.view.CustomToolbar;
import com.brirotro.zalnolia.R;

@SuppressWarnings("unchecked")
public abstract class ContentWebBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar pb;

  @NonNull
  public final CustomToolbar titleBar;

  @NonNull
  public final WebView wv;

  /**
   * Views are passed in alphabetical field order, and the final fields fix them for the binding's
   * lifetime.
   */
  protected ContentWebBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar pb, CustomToolbar titleBar, WebView wv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pb = pb;
    this.titleBar = titleBar;
    this.wv = wv;
  }

  @NonNull
  public static ContentWebBinding bind(@NonNull View view) {
    // Forwards with the default component. The library bind call below takes the component before
    // the view.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ContentWebBinding bind(@NonNull View view, @Nullable Object component) {
    return (ContentWebBinding)bind(component, view, R.layout.content_web);
  }

  @NonNull
  public static ContentWebBinding inflate(@NonNull LayoutInflater inflater) {
    // Ends with a null parent and attachToRoot false, so the caller must attach the returned root
    // itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ContentWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // If attachToRoot is false, root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ContentWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ContentWebBinding)inflateInternal(inflater, R.layout.content_web, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ContentWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ContentWebBinding)inflateInternal(inflater, R.layout.content_web, null, false, component);
  }
}
