/*
 * Holds typed references to the views of the activity_feedback layout. These are a RadioGroup with
 * three RadioButtons, two EditTexts, a submit button and a CustomToolbar. The static inflate
 * overloads resolve to ViewDataBinding.inflateInternal with R.layout.activity_feedback, and the
 * bind overloads resolve to ViewDataBinding.bind. Each one substitutes DataBindingUtil's default
 * component when the caller omits it. A subclass locates the eight views and passes them to the
 * protected constructor, which stores them once in final fields.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.baselibrary.view.CustomToolbar;
import com.brirotro.zalnolia.R;

public abstract class ActivityFeedbackBinding extends ViewDataBinding {
  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final EditText etContract;

  @NonNull
  public final EditText etFeedback;

  @NonNull
  public final RadioButton rbOther;

  @NonNull
  public final RadioButton rbProblem;

  @NonNull
  public final RadioButton rbSuggest;

  @NonNull
  public final RadioGroup rgType;

  @NonNull
  public final CustomToolbar titleBar;

  /**
   * Takes the eight views in alphabetical field order and assigns them unchanged; _localFieldCount
   * is forwarded to ViewDataBinding.
   */
  protected ActivityFeedbackBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnSubmit, EditText etContract, EditText etFeedback, RadioButton rbOther,
      RadioButton rbProblem, RadioButton rbSuggest, RadioGroup rgType, CustomToolbar titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSubmit = btnSubmit;
    this.etContract = etContract;
    this.etFeedback = etFeedback;
    this.rbOther = rbOther;
    this.rbProblem = rbProblem;
    this.rbSuggest = rbSuggest;
    this.rgType = rgType;
    this.titleBar = titleBar;
  }

  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Routes through the component overload, giving a null root and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default component. The root provides layout params, and it also becomes the parent
    // only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Fixes the layout to activity_feedback, so inflateInternal can return this binding type.
    return ViewDataBinding.<ActivityFeedbackBinding>inflateInternal(inflater, R.layout.activity_feedback, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null parent and attachToRoot false, so the returned view hierarchy is detached.
    return ViewDataBinding.<ActivityFeedbackBinding>inflateInternal(inflater, R.layout.activity_feedback, null, false, component);
  }

  public static ActivityFeedbackBinding bind(@NonNull View view) {
    // Binds an already inflated view with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the binding component instance typed as Object.
   */
  @Deprecated
  public static ActivityFeedbackBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from activity_feedback for the cast to this type to succeed.
    return (ActivityFeedbackBinding)bind(component, view, R.layout.activity_feedback);
  }
}
