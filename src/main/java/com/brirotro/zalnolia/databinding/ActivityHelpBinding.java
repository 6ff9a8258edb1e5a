/*
 * Provides typed references to the views of the activity_help layout: an ImageView, two
 * LinearLayouts, a RecyclerView, a CustomToolbar and a TextView. Callers obtain an instance
 * through the static inflate or bind overloads. These pass R.layout.activity_help to
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind, and supply DataBindingUtil's default
 * component when none is given. A subclass finds the views and hands them to the constructor,
 * which fixes them in final fields.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.brirotro.baselibrary.view.CustomToolbar;
import com.brirotro.zalnolia.R;

public abstract class ActivityHelpBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final LinearLayout llTop;

  /**
   * Only the RecyclerView is exposed here; its adapter and layout manager are not set by this
   * class.
   */
  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final CustomToolbar titleBar;

  @NonNull
  public final TextView tvFeedback;

  /**
   * Assigns the six views without checks; the subclass must pass them in this parameter order.
   */
  protected ActivityHelpBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivIcon, LinearLayout llBottom, LinearLayout llTop, RecyclerView rv,
      CustomToolbar titleBar, TextView tvFeedback) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivIcon = ivIcon;
    this.llBottom = llBottom;
    this.llTop = llTop;
    this.rv = rv;
    this.titleBar = titleBar;
    this.tvFeedback = tvFeedback;
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the component overload, which inflates with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component. root is used for layout params and is only attached to when
    // attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Binds the result to activity_help, so the returned object is this type.
    return ViewDataBinding.<ActivityHelpBinding>inflateInternal(inflater, R.layout.activity_help, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with a null root and attachToRoot false.
    return ViewDataBinding.<ActivityHelpBinding>inflateInternal(inflater, R.layout.activity_help, null, false, component);
  }

  public static ActivityHelpBinding bind(@NonNull View view) {
    // Uses the default component to bind a view that is already inflated.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the binding component instance typed as Object.
   */
  @Deprecated
  public static ActivityHelpBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast only holds if the view was inflated from activity_help.
    return (ActivityHelpBinding)bind(component, view, R.layout.activity_help);
  }
}
