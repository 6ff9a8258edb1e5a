/*
 * Holds typed references to the views of the content_sign_up layout and provides static factories
 * that inflate that layout or bind to a view already inflated from it. Each factory ends in
 * ViewDataBinding.bind or inflateInternal with R.layout.content_sign_up and casts the result to
 * this class. The overloads without a component use DataBindingUtil.getDefaultComponent() and
 * delegate to the ones that take a component.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.baselibrary.view.CustomToolbar;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.widget.LoginInputView;

@SuppressWarnings("unchecked")
public abstract class ContentSignUpBinding extends ViewDataBinding {
  @NonNull
  public final Button btOk;

  @NonNull
  public final CheckBox cbPrivacy;

  @NonNull
  public final ImageView ivTop;

  /**
   * line and line2 are typed as plain View, so only View methods are available on them without a
   * cast.
   */
  @NonNull
  public final View line;

  @NonNull
  public final View line2;

  @NonNull
  public final LoginInputView livPass;

  @NonNull
  public final LoginInputView livSms;

  @NonNull
  public final LoginInputView livUsername;

  @NonNull
  public final LinearLayout ll;

  @NonNull
  public final Spinner spArea;

  /**
   * The toolbar type comes from com.brirotro.baselibrary, so that module must be on the classpath
   * for this class to load.
   */
  @NonNull
  public final CustomToolbar titleBar;

  @NonNull
  public final TextView tvPrivacy;

  @NonNull
  public final TextView tvProtol;

  @NonNull
  public final TextView tvSms;

  /**
   * Parameters are in alphabetical field order. A subclass has to pass its looked-up views in
   * exactly this order, since several share a type and a swap would not be caught.
   */
  protected ContentSignUpBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btOk, CheckBox cbPrivacy, ImageView ivTop, View line, View line2,
      LoginInputView livPass, LoginInputView livSms, LoginInputView livUsername, LinearLayout ll,
      Spinner spArea, CustomToolbar titleBar, TextView tvPrivacy, TextView tvProtol, TextView tvSms) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btOk = btOk;
    this.cbPrivacy = cbPrivacy;
    this.ivTop = ivTop;
    this.line = line;
    this.line2 = line2;
    this.livPass = livPass;
    this.livSms = livSms;
    this.livUsername = livUsername;
    this.ll = ll;
    this.spArea = spArea;
    this.titleBar = titleBar;
    this.tvPrivacy = tvPrivacy;
    this.tvProtol = tvProtol;
    this.tvSms = tvSms;
  }

  @NonNull
  public static ContentSignUpBinding bind(@NonNull View view) {
    // Uses DataBindingUtil's default component so callers need not supply one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ContentSignUpBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind takes the component before the view. The cast assumes that
    // R.layout.content_sign_up yields a ContentSignUpBinding.
    return (ContentSignUpBinding)bind(component, view, R.layout.content_sign_up);
  }

  @NonNull
  public static ContentSignUpBinding inflate(@NonNull LayoutInflater inflater) {
    // Ends in inflateInternal with a null parent and attachToRoot false, so the returned root is
    // not attached anywhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ContentSignUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only lends layout parameters. With true, the inflated views
    // are added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ContentSignUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ContentSignUpBinding)inflateInternal(inflater, R.layout.content_sign_up, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ContentSignUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ContentSignUpBinding)inflateInternal(inflater, R.layout.content_sign_up, null, false, component);
  }
}
