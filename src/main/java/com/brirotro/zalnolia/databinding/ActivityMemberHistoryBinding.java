/*
 * Gives typed access to the views of the activity_member_history layout, which here is only the
 * FrameLayout flHistory. Each inflate overload ends in ViewDataBinding.inflateInternal with that
 * layout id. The shorter overloads fill in DataBindingUtil's default component. bind attaches the
 * same type to a view tree that is already inflated.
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

public abstract class ActivityMemberHistoryBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout flHistory;

  /**
   * The subclass passes flHistory already resolved, so the final field is set once.
   * _localFieldCount goes straight to the base class.
   */
  protected ActivityMemberHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout flHistory) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flHistory = flHistory;
  }

  @NonNull
  public static ActivityMemberHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityMemberHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMemberHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root supplies layout parameters, and the view is added to root only when attachToRoot is
    // true, following LayoutInflater rules.
    return (ActivityMemberHistoryBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_member_history, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityMemberHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // There is no parent and nothing is attached, so the caller must place the returned root view
    // in a container itself.
    return (ActivityMemberHistoryBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_member_history, null, false, component);
  }

  public static ActivityMemberHistoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMemberHistoryBinding bind(@NonNull View view, @Nullable Object component) {
    // Hands the view and this layout id to the base class's static bind, then casts the result to
    // this type.
    return (ActivityMemberHistoryBinding)bind(component, view, R.layout.activity_member_history);
  }
}
