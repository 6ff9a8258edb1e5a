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

import com.brirotro.zalnolia.R;

/**
 * Typed access to the etContent, llAlarm and tvDate views of content_memo_creat5. Unlike the other
 * memo layouts, it has no fbl field.
 */
public abstract class ContentMemoCreat5Binding extends ViewDataBinding {
  @NonNull
  public final EditText etContent;

  @NonNull
  public final LinearLayout llAlarm;

  @NonNull
  public final TextView tvDate;

  protected ContentMemoCreat5Binding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText etContent, LinearLayout llAlarm, TextView tvDate) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etContent = etContent;
    this.llAlarm = llAlarm;
    this.tvDate = tvDate;
  }

  @NonNull
  public static ContentMemoCreat5Binding bind(@NonNull View view) {
    // Uses the default component. The view must be the root of content_memo_creat5.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ContentMemoCreat5Binding inflate(@NonNull LayoutInflater inflater) {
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
  public static ContentMemoCreat5Binding bind(@NonNull View view, Object bindingComponent) {
    // The cast holds only for a view inflated from content_memo_creat5.
    return (ContentMemoCreat5Binding)bind(bindingComponent, view, R.layout.content_memo_creat5);
  }

  public static ContentMemoCreat5Binding inflate(@NonNull LayoutInflater inflater,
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
  public static ContentMemoCreat5Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    // The layout id fixes the created binding class, so it must match this type.
    return (ContentMemoCreat5Binding)inflateInternal(inflater, R.layout.content_memo_creat5, root, attachToRoot, bindingComponent);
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
  public static ContentMemoCreat5Binding inflate(@NonNull LayoutInflater inflater,
      Object bindingComponent) {
    // A null parent and false leave attaching the returned root to the caller.
    return (ContentMemoCreat5Binding)inflateInternal(inflater, R.layout.content_memo_creat5, null, false, bindingComponent);
  }
}
