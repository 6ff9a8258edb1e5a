package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.flexbox.FlexboxLayout;
import com.brirotro.zalnolia.R;

/**
 * Typed access to the etContent and fbl views of content_memo_creat1. Both fields are final and
 * set once in the constructor.
 */
public abstract class ContentMemoCreat1Binding extends ViewDataBinding {
  @NonNull
  public final EditText etContent;

  @NonNull
  public final FlexboxLayout fbl;

  protected ContentMemoCreat1Binding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText etContent, FlexboxLayout fbl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etContent = etContent;
    this.fbl = fbl;
  }

  @NonNull
  public static ContentMemoCreat1Binding bind(@NonNull View view) {
    // Uses the default component. The view must be the root of content_memo_creat1 for the cast
    // further down to hold.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ContentMemoCreat1Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's XML layout params are not applied.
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
  public static ContentMemoCreat1Binding bind(@NonNull View view, Object bindingComponent) {
    // The cast holds only when the view was inflated from content_memo_creat1.
    return (ContentMemoCreat1Binding)bind(bindingComponent, view, R.layout.content_memo_creat1);
  }

  public static ContentMemoCreat1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated view is added to root. With false, root only supplies
    // layout params.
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
  public static ContentMemoCreat1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    // The layout id fixes which binding class is created, so it must match this type for the cast.
    return (ContentMemoCreat1Binding)inflateInternal(inflater, R.layout.content_memo_creat1, root, attachToRoot, bindingComponent);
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
  public static ContentMemoCreat1Binding inflate(@NonNull LayoutInflater inflater,
      Object bindingComponent) {
    // Passing a null parent and false means the caller must add the returned root to a container.
    return (ContentMemoCreat1Binding)inflateInternal(inflater, R.layout.content_memo_creat1, null, false, bindingComponent);
  }
}
