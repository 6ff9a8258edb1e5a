/*
 * Typed access to the activity_account_edit layout: nine non-null fields for a save button, a
 * nickname EditText, a phone TextView, a RelativeLayout, an avatar image, a gender RadioGroup with
 * two RadioButtons, and the toolbar, all assigned once in the protected constructor. Static
 * inflate and bind overloads without a component forward DataBindingUtil's default component to
 * deprecated versions. Those call ViewDataBinding.inflateInternal or bind with
 * R.layout.activity_account_edit and return the result typed as this class.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public abstract class ActivityAccountEditBinding extends ViewDataBinding {
  @NonNull
  public final Button btnSave;

  @NonNull
  public final EditText etNickname;

  @NonNull
  public final TextView etPhone;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final RadioButton rbFemale;

  @NonNull
  public final RadioButton rbMale;

  @NonNull
  public final RadioGroup rgGender;

  @NonNull
  public final RelativeLayout rlPhone;

  @NonNull
  public final CustomToolbar titleBar;

  /**
   * The fields are final, so the subclass must supply every view here; _localFieldCount is how
   * many observable fields the base watches.
   */
  protected ActivityAccountEditBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnSave, EditText etNickname, TextView etPhone,
      ImageView ivAvatar, RadioButton rbFemale, RadioButton rbMale, RadioGroup rgGender,
      RelativeLayout rlPhone, CustomToolbar titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSave = btnSave;
    this.etNickname = etNickname;
    this.etPhone = etPhone;
    this.ivAvatar = ivAvatar;
    this.rbFemale = rbFemale;
    this.rbMale = rbMale;
    this.rgGender = rgGender;
    this.rlPhone = rlPhone;
    this.titleBar = titleBar;
  }

  @NonNull
  public static ActivityAccountEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Short form that uses the default component; the result is detached, like the two-argument
    // version.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAccountEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // No parent and attachToRoot false: the root is returned unattached, without parent layout
    // params.
    return ViewDataBinding.<ActivityAccountEditBinding>inflateInternal(inflater, R.layout.activity_account_edit, null, false, bindingComponent);
  }

  @NonNull
  public static ActivityAccountEditBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAccountEditBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // When attachToRoot is false, root only supplies layout params for the inflated view.
    return ViewDataBinding.<ActivityAccountEditBinding>inflateInternal(inflater, R.layout.activity_account_edit, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityAccountEditBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAccountEditBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // Expects the view inflated from activity_account_edit; the base bind returns a
    // ViewDataBinding that is cast to this type.
    return (ActivityAccountEditBinding)bind(bindingComponent, view, R.layout.activity_account_edit);
  }
}
