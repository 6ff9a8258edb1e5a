/*
 * Exposes the activity_use_guide layout as a typed binding whose only named view is a ViewPager.
 * The two inflate overloads without a component pass DataBindingUtil's default component to the
 * deprecated overloads. Those call ViewDataBinding.inflateInternal with
 * R.layout.activity_use_guide and cast the result. Both bind overloads likewise funnel into the
 * base bind with the same layout id.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.brirotro.zalnolia.R;

public abstract class ActivityUseGuideBinding extends ViewDataBinding {
  /**
   * Assigned once by the constructor from the view mapped to R.id.viewPager, so callers reach the
   * pager without findViewById.
   */
  @NonNull
  public final ViewPager viewPager;

  protected ActivityUseGuideBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewPager = viewPager;
  }

  @NonNull
  public static ActivityUseGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityUseGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityUseGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (ActivityUseGuideBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_use_guide, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityUseGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false leaves the returned root view detached, so the caller
    // must attach it, for example through setContentView.
    return (ActivityUseGuideBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_use_guide, null, false, component);
  }

  public static ActivityUseGuideBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityUseGuideBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityUseGuideBinding)bind(component, view, R.layout.activity_use_guide);
  }
}
