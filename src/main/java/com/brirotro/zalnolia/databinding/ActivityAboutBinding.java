/*
 * Typed handle on the activity_about layout: nine non-null view fields (an icon, three plain
 * Views, the toolbar and four text views) filled once by the protected constructor, plus static
 * factories. Each inflate or bind overload without a component passes DataBindingUtil's default
 * one to its deprecated twin. That twin inflates R.layout.activity_about through
 * ViewDataBinding.inflateInternal or binds an existing view, and returns the concrete subclass as
 * this type.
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

import com.brirotro.baselibrary.view.CustomToolbar;
import com.brirotro.zalnolia.R;

public abstract class ActivityAboutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final View line1;

  @NonNull
  public final View line2;

  @NonNull
  public final View line3;

  @NonNull
  public final CustomToolbar titleBar;

  @NonNull
  public final TextView tvComplanyWeb;

  @NonNull
  public final TextView tvProtol1;

  @NonNull
  public final TextView tvProtol2;

  @NonNull
  public final TextView tvVersion;

  /**
   * Called by the concrete subclass with views it has already looked up; _localFieldCount tells
   * the base how many observable fields to track.
   */
  protected ActivityAboutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivIcon, View line1, View line2, View line3, CustomToolbar titleBar,
      TextView tvComplanyWeb, TextView tvProtol1, TextView tvProtol2, TextView tvVersion) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivIcon = ivIcon;
    this.line1 = line1;
    this.line2 = line2;
    this.line3 = line3;
    this.titleBar = titleBar;
    this.tvComplanyWeb = tvComplanyWeb;
    this.tvProtol1 = tvProtol1;
    this.tvProtol2 = tvProtol2;
    this.tvVersion = tvVersion;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // A null parent with attachToRoot false gives a detached root with no parent-supplied layout
    // params.
    return ViewDataBinding.<ActivityAboutBinding>inflateInternal(inflater, R.layout.activity_about, null, false, bindingComponent);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // root supplies layout params and becomes the parent of the inflated view only when
    // attachToRoot is true.
    return ViewDataBinding.<ActivityAboutBinding>inflateInternal(inflater, R.layout.activity_about, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAboutBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The view is expected to be the root inflated from activity_about.
    return (ActivityAboutBinding)bind(bindingComponent, view, R.layout.activity_about);
  }
}
