package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.flexbox.FlexboxLayout;
import com.brirotro.zalnolia.R;

/**
 * Typed access to the etContent, fbl, llAlarm and tvDate views of content_memo_creat4. The fields
 * are final and set once.
 */
public abstract class ContentMemoCreat4Binding extends ViewDataBinding {
  @NonNull
  public final EditText etContent;

  @NonNull
  public final FlexboxLayout fbl;

  @NonNull
  public final LinearLayout llAlarm;

  @NonNull
  public final TextView tvDate;

  protected ContentMemoCreat4Binding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText etContent, FlexboxLayout fbl, LinearLayout llAlarm, TextView tvDate) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etContent = etContent;
    this.fbl = fbl;
    this.llAlarm = llAlarm;
    this.tvDate = tvDate;
  }

  @NonNull
  public static ContentMemoCreat4Binding bind(@NonNull View view) {
    // Uses the default component. The view must be the root of content_memo_creat4.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ContentMemoCreat4Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's XML layout params are dropped.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type {@link DataBindingComponent}.
   * 
   * Use this method only if your DataBindingComponent is NOT an instance of
   * {@code DataBindingComponent}
   * 
   * @deprecated
   * @see #bind(View bindingComponent) 
   */
  @Deprecated
  @NonNull
  public static ContentMemoCreat4Binding bind(@NonNull View view, Object bindingComponent) {
    // The cast holds only for a view inflated from content_memo_creat4.
    return (ContentMemoCreat4Binding)bind(bindingComponent, view, R.layout.content_memo_creat4);
  }

  public static ContentMemoCreat4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the view is added to root. With false, root only supplies layout
    // params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type {@link DataBindingComponent}.
   * 
   * Use this method only if your DataBindingComponent is NOT an instance of
   * {@code DataBindingComponent}
   * 
   * @deprecated
   * @see #inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) 
   */
  @Deprecated
  public static ContentMemoCreat4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    // The layout id fixes the created binding class, so it must match this type.
    return (ContentMemoCreat4Binding)inflateInternal(inflater, R.layout.content_memo_creat4, root, attachToRoot, bindingComponent);
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type {@link DataBindingComponent}.
   * 
   * Use this method only if your DataBindingComponent is NOT an instance of
   * {@code DataBindingComponent}
   * 
   * @deprecated
   * @see #inflate(LayoutInflater inflater) 
   */
  @Deprecated
  @NonNull
  public static ContentMemoCreat4Binding inflate(@NonNull LayoutInflater inflater,
      Object bindingComponent) {
    // A null parent and false leave attaching the returned root to the caller.
    return (ContentMemoCreat4Binding)inflateInternal(inflater, R.layout.content_memo_creat4, null, false, bindingComponent);
  }
}
