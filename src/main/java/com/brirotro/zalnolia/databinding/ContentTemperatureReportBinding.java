/*
 * Holds typed references to the 23 views with ids in the content_temperature_report layout:
 * labels, two report charts, a list, a flex container and a toolbar. Static factories either
 * inflate that layout or bind to a view that is already inflated. Every path reaches
 * ViewDataBinding.bind or inflateInternal with R.layout.content_temperature_report and casts the
 * result to this class, so that layout must produce a subclass. Overloads without a component
 * argument substitute DataBindingUtil.getDefaultComponent() and delegate to the ones that accept a
 * component.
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

import com.google.android.flexbox.FlexboxLayout;
import com.brirotro.baselibrary.view.CustomToolbar;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.widget.ReportLineChart;

@SuppressWarnings("unchecked")
public abstract class ContentTemperatureReportBinding extends ViewDataBinding {
  /**
   * FlexboxLayout comes from the Google flexbox library, so that dependency is needed to compile
   * and load this class.
   */
  @NonNull
  public final FlexboxLayout fbl;

  @NonNull
  public final ImageView ivHead;

  /**
   * lineChart1 and lineChart2 share the ReportLineChart type. Only the order in which a subclass
   * passes them decides which chart ends up in which field.
   */
  @NonNull
  public final ReportLineChart lineChart1;

  @NonNull
  public final ReportLineChart lineChart2;

  @NonNull
  public final LinearLayout ll;

  /**
   * Only the reference is held here; the binding neither configures nor fills the list.
   */
  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final CustomToolbar titleBar;

  /**
   * Most of the remaining fields are TextViews. The binding sets no text on any of them, so
   * callers must fill them in code.
   */
  @NonNull
  public final TextView tvAge;

  @NonNull
  public final TextView tvAva;

  @NonNull
  public final TextView tvCreatDate;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvHighDes;

  @NonNull
  public final TextView tvHighest;

  @NonNull
  public final TextView tvLowest;

  @NonNull
  public final TextView tvMonitorTime;

  @NonNull
  public final TextView tvMornitorDate;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvNomal;

  @NonNull
  public final TextView tvSex;

  @NonNull
  public final TextView tvShare;

  @NonNull
  public final TextView tvUnit1;

  @NonNull
  public final TextView tvUnit2;

  /**
   * All 23 views arrive in alphabetical field order. Sixteen of them are TextViews, so a subclass
   * that misorders them compiles and runs but wires labels to the wrong fields.
   */
  protected ContentTemperatureReportBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FlexboxLayout fbl, ImageView ivHead, ReportLineChart lineChart1,
      ReportLineChart lineChart2, LinearLayout ll, RecyclerView rv, CustomToolbar titleBar,
      TextView tvAge, TextView tvAva, TextView tvCreatDate, TextView tvDate, TextView tvEmpty,
      TextView tvHighDes, TextView tvHighest, TextView tvLowest, TextView tvMonitorTime,
      TextView tvMornitorDate, TextView tvName, TextView tvNomal, TextView tvSex, TextView tvShare,
      TextView tvUnit1, TextView tvUnit2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fbl = fbl;
    this.ivHead = ivHead;
    this.lineChart1 = lineChart1;
    this.lineChart2 = lineChart2;
    this.ll = ll;
    this.rv = rv;
    this.titleBar = titleBar;
    this.tvAge = tvAge;
    this.tvAva = tvAva;
    this.tvCreatDate = tvCreatDate;
    this.tvDate = tvDate;
    this.tvEmpty = tvEmpty;
    this.tvHighDes = tvHighDes;
    this.tvHighest = tvHighest;
    this.tvLowest = tvLowest;
    this.tvMonitorTime = tvMonitorTime;
    this.tvMornitorDate = tvMornitorDate;
    this.tvName = tvName;
    this.tvNomal = tvNomal;
    this.tvSex = tvSex;
    this.tvShare = tvShare;
    this.tvUnit1 = tvUnit1;
    this.tvUnit2 = tvUnit2;
  }

  @NonNull
  public static ContentTemperatureReportBinding bind(@NonNull View view) {
    // Forwards with DataBindingUtil's default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ContentTemperatureReportBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The library bind takes the component first. The cast relies on content_temperature_report
    // yielding a ContentTemperatureReportBinding.
    return (ContentTemperatureReportBinding)bind(component, view, R.layout.content_temperature_report);
  }

  @NonNull
  public static ContentTemperatureReportBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the two-argument overload, which passes a null parent and attachToRoot false.
    // The caller must add the returned root to a hierarchy.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ContentTemperatureReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root only supplies layout parameters unless attachToRoot is true, in which case the inflated
    // content is also added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ContentTemperatureReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ContentTemperatureReportBinding)inflateInternal(inflater, R.layout.content_temperature_report, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ContentTemperatureReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Equivalent to the four-argument overload with a null parent and attachToRoot false.
    return (ContentTemperatureReportBinding)inflateInternal(inflater, R.layout.content_temperature_report, null, false, component);
  }
}
