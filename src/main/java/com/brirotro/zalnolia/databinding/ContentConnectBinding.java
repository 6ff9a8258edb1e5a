/*
 * Exposes the content_connect layout as a typed binding whose single named view is the FrameLayout
 * flConnect. Every inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.content_connect, and both bind overloads end in the base bind with the same id. The
 * overloads without a component argument pass DataBindingUtil's default component.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public abstract class ContentConnectBinding extends ViewDataBinding {
  /**
   * Final and set once by the constructor, so it refers to the same FrameLayout for the whole
   * lifetime of the binding.
   */
  @NonNull
  public final FrameLayout flConnect;

  protected ContentConnectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout flConnect) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flConnect = flConnect;
  }

  @NonNull
  public static ContentConnectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ContentConnectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentConnectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (ContentConnectBinding)ViewDataBinding.inflateInternal(inflater, R.layout.content_connect, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ContentConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, the root gets no layout parameters from the XML, and it stays detached
    // until the caller adds it to a parent.
    return (ContentConnectBinding)ViewDataBinding.inflateInternal(inflater, R.layout.content_connect, null, false, component);
  }

  public static ContentConnectBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContentConnectBinding bind(@NonNull View view, @Nullable Object component) {
    return (ContentConnectBinding)bind(component, view, R.layout.content_connect);
  }
}
