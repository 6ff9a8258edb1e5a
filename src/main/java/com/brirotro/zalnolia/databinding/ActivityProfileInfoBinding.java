/*
 * Gives typed access to the activity_profile_info layout: a CustomToolbar, three RelativeLayout
 * rows, an avatar ImageView, a nickname EditText and three TextViews. Every inflate path ends in
 * ViewDataBinding.inflateInternal with that layout id. The short overloads supply
 * DataBindingUtil's default component. bind wraps a view tree that already exists.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.baselibrary.view.CustomToolbar;
import com.brirotro.zalnolia.R;

public abstract class ActivityProfileInfoBinding extends ViewDataBinding {
  /**
   * An editable field, so its text can be read back from this reference as well as set.
   */
  @NonNull
  public final EditText etNickname;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final RelativeLayout rlAge;

  @NonNull
  public final RelativeLayout rlGenel;

  @NonNull
  public final RelativeLayout rlHead;

  /**
   * Its type is the CustomToolbar from the base library rather than a platform widget, so the
   * layout must declare that class for the cast in the subclass to hold.
   */
  @NonNull
  public final CustomToolbar titleBar;

  @NonNull
  public final TextView tvAge;

  @NonNull
  public final TextView tvTemperature;

  @NonNull
  public final TextView tvgenel;

  /**
   * The parameters follow this declared order, and the subclass must pass its slots in exactly
   * this order. Two views of the same type swapped here would bind without any error.
   */
  protected ActivityProfileInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText etNickname,
      ImageView ivAvatar,
      RelativeLayout rlAge,
      RelativeLayout rlGenel,
      RelativeLayout rlHead,
      CustomToolbar titleBar,
      TextView tvAge,
      TextView tvTemperature,
      TextView tvgenel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etNickname = etNickname;
    this.ivAvatar = ivAvatar;
    this.rlAge = rlAge;
    this.rlGenel = rlGenel;
    this.rlHead = rlHead;
    this.titleBar = titleBar;
    this.tvAge = tvAge;
    this.tvTemperature = tvTemperature;
    // tvgenel and tvTemperature are both TextViews, so a mix-up between them would not be caught
    // at compile time.
    this.tvgenel = tvgenel;
  }

  @NonNull
  public static ActivityProfileInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityProfileInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityProfileInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root gives layout parameters, and the view joins root only when attachToRoot is true.
    return (ActivityProfileInfoBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_profile_info, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityProfileInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached with no parent, so the caller adds the returned root to a container.
    return (ActivityProfileInfoBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_profile_info, null, false, component);
  }

  public static ActivityProfileInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityProfileInfoBinding bind(@NonNull View view, @Nullable Object component) {
    // Delegates to the base class's static bind with this layout id and casts the result.
    return (ActivityProfileInfoBinding)bind(component, view, R.layout.activity_profile_info);
  }
}
