/*
 * Ties the item_nomal_temperature_introduce layout to an image view named rangeIv and three text
 * views, tvName, tvRangeC and tvRangeF. Static factories either inflate that layout or wrap a view
 * already inflated from it, and each overload without a component uses DataBindingUtil's default
 * component before forwarding. Every creation path therefore ends in inflateInternal or bind keyed
 * by R.layout.item_nomal_temperature_introduce, and the four views are fixed in final fields once
 * built.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public abstract class ItemNomalTemperatureIntroduceBinding extends ViewDataBinding {
  @NonNull
  public final ImageView rangeIv;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvRangeC;

  @NonNull
  public final TextView tvRangeF;

  /**
   * The three TextViews arrive in the order tvName, tvRangeC, tvRangeF; as they share a type, a
   * subclass that passes them out of order compiles but binds the wrong views.
   */
  protected ItemNomalTemperatureIntroduceBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView rangeIv, TextView tvName, TextView tvRangeC,
      TextView tvRangeF) {
    // Local field count goes to ViewDataBinding unchanged; the view fields are assigned after the
    // base constructor returns.
    super(_bindingComponent, _root, _localFieldCount);
    this.rangeIv = rangeIv;
    this.tvName = tvName;
    this.tvRangeC = tvRangeC;
    this.tvRangeF = tvRangeF;
  }

  @NonNull
  public static ItemNomalTemperatureIntroduceBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards through the component overload, which inflates with no parent and attachToRoot
    // false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemNomalTemperatureIntroduceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the root is added to the given parent; with false the parent is used
    // only for layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemNomalTemperatureIntroduceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemNomalTemperatureIntroduceBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_nomal_temperature_introduce, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemNomalTemperatureIntroduceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null and false mean the root has no parent and nothing is attached on return.
    return (ItemNomalTemperatureIntroduceBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_nomal_temperature_introduce, null, false, component);
  }

  public static ItemNomalTemperatureIntroduceBinding bind(@NonNull View view) {
    // Binds a view that already exists, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemNomalTemperatureIntroduceBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view was inflated from item_nomal_temperature_introduce; for any other
    // layout the cast to this type fails.
    return (ItemNomalTemperatureIntroduceBinding)bind(component, view, R.layout.item_nomal_temperature_introduce);
  }
}
