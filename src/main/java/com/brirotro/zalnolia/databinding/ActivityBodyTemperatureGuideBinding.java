/*
 * Holds the activity_body_temperature_guide layout's views: a RadioGroup rg with four RadioButtons
 * rb1-rb4, a RecyclerView rv, the toolbar and two TextViews, each a non-null final field set once
 * by the protected constructor. Public inflate and bind methods pass DataBindingUtil's default
 * component to their deprecated overloads. Those inflate R.layout.activity_body_temperature_guide
 * with ViewDataBinding.inflateInternal or bind an existing view, and return this abstract type.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.brirotro.baselibrary.view.CustomToolbar;
import com.brirotro.zalnolia.R;

public abstract class ActivityBodyTemperatureGuideBinding extends ViewDataBinding {
  @NonNull
  public final RadioButton rb1;

  @NonNull
  public final RadioButton rb2;

  @NonNull
  public final RadioButton rb3;

  @NonNull
  public final RadioButton rb4;

  @NonNull
  public final RadioGroup rg;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final CustomToolbar titleBar;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv2;

  /**
   * The concrete subclass looks the views up and passes them in this order; none of the fields can
   * change afterwards.
   */
  protected ActivityBodyTemperatureGuideBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RadioButton rb1, RadioButton rb2, RadioButton rb3, RadioButton rb4,
      RadioGroup rg, RecyclerView rv, CustomToolbar titleBar, TextView tv1, TextView tv2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rb1 = rb1;
    this.rb2 = rb2;
    this.rb3 = rb3;
    this.rb4 = rb4;
    this.rg = rg;
    this.rv = rv;
    this.titleBar = titleBar;
    this.tv1 = tv1;
    this.tv2 = tv2;
  }

  @NonNull
  public static ActivityBodyTemperatureGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component and no parent, so the result is unattached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBodyTemperatureGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // inflateInternal gets the fixed layout id; passing null and false leaves the view without a
    // parent.
    return ViewDataBinding.<ActivityBodyTemperatureGuideBinding>inflateInternal(inflater, R.layout.activity_body_temperature_guide, null, false, bindingComponent);
  }

  @NonNull
  public static ActivityBodyTemperatureGuideBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // Default-component form of the four-argument overload; attachToRoot decides whether root
    // adopts the view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBodyTemperatureGuideBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityBodyTemperatureGuideBinding>inflateInternal(inflater, R.layout.activity_body_temperature_guide, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityBodyTemperatureGuideBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityBodyTemperatureGuideBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The view should be the root produced from this layout, since the base result is cast to this
    // type.
    return (ActivityBodyTemperatureGuideBinding)bind(bindingComponent, view, R.layout.activity_body_temperature_guide);
  }
}
