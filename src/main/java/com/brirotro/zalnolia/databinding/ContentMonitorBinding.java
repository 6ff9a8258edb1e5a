/*
 * Holds typed references to the views of the content_monitor layout: a LiveLineChart and seven
 * TextViews (tvTitle, tvContent, tvHighTemperature, tvHighHour, tvHighMinute, tvHour, tvMinute).
 * Inflation always reaches ViewDataBinding.inflateInternal with R.layout.content_monitor. Binding
 * an already inflated view uses the static ViewDataBinding.bind helper with the same id. Overloads
 * that take no component use DataBindingUtil.getDefaultComponent().
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.widget.LiveLineChart;

public abstract class ContentMonitorBinding extends ViewDataBinding {
  @NonNull
  public final LiveLineChart baseLineChart;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvHighHour;

  @NonNull
  public final TextView tvHighMinute;

  @NonNull
  public final TextView tvHighTemperature;

  @NonNull
  public final TextView tvHour;

  @NonNull
  public final TextView tvMinute;

  @NonNull
  public final TextView tvTitle;

  /**
   * Seven of these parameters are TextView, so a subclass passing them out of order compiles.
   * Doing so silently swaps fields such as tvHour and tvHighHour.
   */
  protected ContentMonitorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LiveLineChart baseLineChart,
      TextView tvContent,
      TextView tvHighHour,
      TextView tvHighMinute,
      TextView tvHighTemperature,
      TextView tvHour,
      TextView tvMinute,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.baseLineChart = baseLineChart;
    this.tvContent = tvContent;
    this.tvHighHour = tvHighHour;
    this.tvHighMinute = tvHighMinute;
    this.tvHighTemperature = tvHighTemperature;
    this.tvHour = tvHour;
    this.tvMinute = tvMinute;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ContentMonitorBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and attachToRoot false through the component overload, leaving the
    // caller to attach the returned root.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ContentMonitorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentMonitorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root supplies layout params for the inflated view and, when attachToRoot is true, also
    // becomes its parent, as LayoutInflater does.
    return (ContentMonitorBinding)ViewDataBinding.inflateInternal(inflater, R.layout.content_monitor, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ContentMonitorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ContentMonitorBinding)ViewDataBinding.inflateInternal(inflater, R.layout.content_monitor, null, false, component);
  }

  public static ContentMonitorBinding bind(@NonNull View view) {
    // Delegates to the component overload with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContentMonitorBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated content_monitor layout so that the id mapping finds
    // the chart and all seven text views.
    return (ContentMonitorBinding)bind(component, view, R.layout.content_monitor);
  }
}
