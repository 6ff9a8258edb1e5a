/*
 * Gives typed access to the activity_monitor layout, whose only exposed view is the FrameLayout
 * flMonitor. The inflate overloads converge on ViewDataBinding.inflateInternal with that layout
 * id. The short forms supply DataBindingUtil's default component. bind wraps a view tree that has
 * already been inflated.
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

public abstract class ActivityMonitorBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout flMonitor;

  /**
   * flMonitor arrives already cast by the subclass and is never reassigned.
   */
  protected ActivityMonitorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout flMonitor) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flMonitor = flMonitor;
  }

  @NonNull
  public static ActivityMonitorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityMonitorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMonitorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only shapes layout parameters and the view stays detached.
    return (ActivityMonitorBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_monitor, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityMonitorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null parent and no attach, so the returned root must be added to a container by the
    // caller.
    return (ActivityMonitorBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_monitor, null, false, component);
  }

  public static ActivityMonitorBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMonitorBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves the binding through the base class's static bind with this layout id, then casts it
    // to this type.
    return (ActivityMonitorBinding)bind(component, view, R.layout.activity_monitor);
  }
}
