/*
 * Gives typed access to the activity_to_use_guide layout: a ViewPager, a CirclePageIndicator from
 * the viewpagerindicator library, and the Button btGoon. All inflate paths reach
 * ViewDataBinding.inflateInternal with that layout id. The short overloads supply
 * DataBindingUtil's default component. bind wraps a view tree that already exists.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.brirotro.zalnolia.R;
import com.viewpagerindicator.CirclePageIndicator;

public abstract class ActivityToUseGuideBinding extends ViewDataBinding {
  @NonNull
  public final Button btGoon;

  /**
   * A view class from the third-party viewpagerindicator package, so the layout must declare it
   * for the cast in the subclass to hold.
   */
  @NonNull
  public final CirclePageIndicator circlePageIndicator;

  /**
   * The androidx ViewPager, so the layout must use this class and not the older support-library
   * one.
   */
  @NonNull
  public final ViewPager viewPager;

  /**
   * The parameters run btGoon, circlePageIndicator, viewPager, which is the opposite of the slot
   * numbering used by the subclass.
   */
  protected ActivityToUseGuideBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btGoon,
      CirclePageIndicator circlePageIndicator,
      ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btGoon = btGoon;
    this.circlePageIndicator = circlePageIndicator;
    this.viewPager = viewPager;
  }

  @NonNull
  public static ActivityToUseGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityToUseGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityToUseGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root supplies layout parameters, and the view is attached to it only when attachToRoot is
    // true.
    return (ActivityToUseGuideBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_to_use_guide, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityToUseGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses no parent and no attach, leaving placement of the returned root to the caller.
    return (ActivityToUseGuideBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_to_use_guide, null, false, component);
  }

  public static ActivityToUseGuideBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityToUseGuideBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves the binding through the base class's static bind with this layout id and casts it.
    return (ActivityToUseGuideBinding)bind(component, view, R.layout.activity_to_use_guide);
  }
}
