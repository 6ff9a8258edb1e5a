/*
 * Exposes the content_memo_creat_father layout as a typed binding holding eleven views. These are
 * the Button btSave, the FrameLayout flCreatFather, the RadioGroup rg, five RadioButtons named tv1
 * to tv5, the RelativeLayout rlDate, the TextView tvDate and a CustomToolbar from the base
 * library. The protected constructor stores each view in a public final field. Inflate overloads
 * end in ViewDataBinding.inflateInternal and bind overloads in the base bind, both with
 * R.layout.content_memo_creat_father, and use DataBindingUtil's default component when none is
 * given.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.baselibrary.view.CustomToolbar;
import com.brirotro.zalnolia.R;

public abstract class ContentMemoCreatFatherBinding extends ViewDataBinding {
  @NonNull
  public final Button btSave;

  @NonNull
  public final FrameLayout flCreatFather;

  @NonNull
  public final RadioGroup rg;

  @NonNull
  public final RelativeLayout rlDate;

  @NonNull
  public final CustomToolbar titleBar;

  /**
   * tv1 to tv5 are RadioButtons, filled in that order from the consecutive mapped slots 5 to 9.
   */
  @NonNull
  public final RadioButton tv1;

  @NonNull
  public final RadioButton tv2;

  @NonNull
  public final RadioButton tv3;

  @NonNull
  public final RadioButton tv4;

  @NonNull
  public final RadioButton tv5;

  @NonNull
  public final TextView tvDate;

  /**
   * Argument order must line up with the subclass's super call. The five RadioButton parameters
   * share a type, so swapping two of them would compile and assign the wrong buttons.
   */
  protected ContentMemoCreatFatherBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btSave,
      FrameLayout flCreatFather,
      RadioGroup rg,
      RelativeLayout rlDate,
      CustomToolbar titleBar,
      RadioButton tv1,
      RadioButton tv2,
      RadioButton tv3,
      RadioButton tv4,
      RadioButton tv5,
      TextView tvDate) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btSave = btSave;
    this.flCreatFather = flCreatFather;
    this.rg = rg;
    this.rlDate = rlDate;
    this.titleBar = titleBar;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tv3 = tv3;
    this.tv4 = tv4;
    this.tv5 = tv5;
    this.tvDate = tvDate;
  }

  @NonNull
  public static ContentMemoCreatFatherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ContentMemoCreatFatherBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentMemoCreatFatherBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (ContentMemoCreatFatherBinding)ViewDataBinding.inflateInternal(inflater, R.layout.content_memo_creat_father, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ContentMemoCreatFatherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and attachToRoot false, so the root is returned detached.
    return (ContentMemoCreatFatherBinding)ViewDataBinding.inflateInternal(inflater, R.layout.content_memo_creat_father, null, false, component);
  }

  public static ContentMemoCreatFatherBinding bind(@NonNull View view) {
    // Uses DataBindingUtil's default component, which is null when none has been set.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContentMemoCreatFatherBinding bind(@NonNull View view, @Nullable Object component) {
    return (ContentMemoCreatFatherBinding)bind(component, view, R.layout.content_memo_creat_father);
  }
}
