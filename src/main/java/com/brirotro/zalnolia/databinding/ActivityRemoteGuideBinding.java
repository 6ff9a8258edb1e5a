/*
 * Gives typed access to the activity_remote_guide layout: a ViewPager, a CirclePageIndicator from
 * the viewpagerindicator library, and the Button btGoon. Each inflate overload ends in
 * ViewDataBinding.inflateInternal with that layout id. The short forms supply DataBindingUtil's
 * default component. bind wraps a view tree that already exists.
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

public abstract class ActivityRemoteGuideBinding extends ViewDataBinding {
  @NonNull
  public final Button btGoon;

  /**
   * Comes from the third-party viewpagerindicator package, so the layout must declare that exact
   * class for the cast in the subclass to succeed.
   */
  @NonNull
  public final CirclePageIndicator circlePageIndicator;

  /**
   * androidx ViewPager; the layout must use this class rather than the older support-library
   * version, or the cast fails.
   */
  @NonNull
  public final ViewPager viewPager;

  /**
   * The order is btGoon, circlePageIndicator, viewPager, which is the reverse of the slot numbers
   * the subclass assigns.
   */
  protected ActivityRemoteGuideBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btGoon,
      CirclePageIndicator circlePageIndicator,
      ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btGoon = btGoon;
    this.circlePageIndicator = circlePageIndicator;
    this.viewPager = viewPager;
  }

  @NonNull
  public static ActivityRemoteGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityRemoteGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityRemoteGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root supplies layout parameters, and the view is added to root only when attachToRoot is
    // true.
    return (ActivityRemoteGuideBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_remote_guide, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityRemoteGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach, so the caller must add the returned root.
    return (ActivityRemoteGuideBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_remote_guide, null, false, component);
  }

  public static ActivityRemoteGuideBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityRemoteGuideBinding bind(@NonNull View view, @Nullable Object component) {
    // Uses the base class's static bind with this layout id, then casts the result.
    return (ActivityRemoteGuideBinding)bind(component, view, R.layout.activity_remote_guide);
  }
}
