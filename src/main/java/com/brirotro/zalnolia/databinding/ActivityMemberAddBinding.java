/*
 * Typed view holder for the activity_member_add layout. It holds an avatar image, a nickname
 * field, an info image, age and gender radio groups with their buttons, a CustomToolbar and the
 * button btOk. ActivityMemberAddBindingImpl supplies the views by casting slots from the layout's
 * id table into this constructor. inflate and bind go through the data-binding library with
 * R.layout.activity_member_add, using the default component unless one is passed.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.baselibrary.view.CustomToolbar;
import com.brirotro.zalnolia.R;

public abstract class ActivityMemberAddBinding extends ViewDataBinding {
  @NonNull
  public final Button btOk;

  @NonNull
  public final EditText etNickname;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivInfo;

  @NonNull
  public final RadioButton rbAge1;

  @NonNull
  public final RadioButton rbAge2;

  @NonNull
  public final RadioButton rbAge3;

  @NonNull
  public final RadioButton rbAge4;

  @NonNull
  public final RadioButton rbGender1;

  @NonNull
  public final RadioButton rbGender2;

  /**
   * Four age buttons are bound, but age has two separate groups, rgAge1 and rgAge2.
   */
  @NonNull
  public final RadioGroup rgAge1;

  @NonNull
  public final RadioGroup rgAge2;

  @NonNull
  public final RadioGroup rgGender;

  @NonNull
  public final CustomToolbar titleBar;

  /**
   * Parameters follow field-name order, not layout order. The Impl must map its slots to these
   * positions; for example, btOk comes first here but sits in slot 14.
   */
  protected ActivityMemberAddBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btOk,
      EditText etNickname,
      ImageView ivAvatar,
      ImageView ivInfo,
      RadioButton rbAge1,
      RadioButton rbAge2,
      RadioButton rbAge3,
      RadioButton rbAge4,
      RadioButton rbGender1,
      RadioButton rbGender2,
      RadioGroup rgAge1,
      RadioGroup rgAge2,
      RadioGroup rgGender,
      CustomToolbar titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btOk = btOk;
    this.etNickname = etNickname;
    this.ivAvatar = ivAvatar;
    this.ivInfo = ivInfo;
    this.rbAge1 = rbAge1;
    this.rbAge2 = rbAge2;
    this.rbAge3 = rbAge3;
    this.rbAge4 = rbAge4;
    this.rbGender1 = rbGender1;
    this.rbGender2 = rbGender2;
    this.rgAge1 = rgAge1;
    this.rgAge2 = rgAge2;
    this.rgGender = rgGender;
    this.titleBar = titleBar;
  }

  @NonNull
  public static ActivityMemberAddBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the result is not attached to any view group.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityMemberAddBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMemberAddBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The cast holds only because R.layout.activity_member_add is mapped to this binding type.
    return (ActivityMemberAddBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_member_add, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityMemberAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ActivityMemberAddBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_member_add, null, false, component);
  }

  public static ActivityMemberAddBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMemberAddBinding bind(@NonNull View view, @Nullable Object component) {
    // view should be the root of an activity_member_add layout, since the layout id picks the
    // binding that is built.
    return (ActivityMemberAddBinding)bind(component, view, R.layout.activity_member_add);
  }
}
