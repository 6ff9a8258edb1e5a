package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.brirotro.zalnolia.R;

/**
 * Typed access to the six named views of content_memo_creat2, including three text inputs, a list
 * and a phone label. All fields are final.
 */
public abstract class ContentMemoCreat2Binding extends ViewDataBinding {
  @NonNull
  public final EditText etContent;

  @NonNull
  public final EditText etDoctor;

  @NonNull
  public final EditText etHospital;

  @NonNull
  public final FlexboxLayout fbl;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final TextView tvPhone;

  protected ContentMemoCreat2Binding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText etContent, EditText etDoctor, EditText etHospital, FlexboxLayout fbl,
      RecyclerView rv, TextView tvPhone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etContent = etContent;
    this.etDoctor = etDoctor;
    this.etHospital = etHospital;
    this.fbl = fbl;
    this.rv = rv;
    this.tvPhone = tvPhone;
  }

  @NonNull
  public static ContentMemoCreat2Binding bind(@NonNull View view) {
    // Uses the default component. The view must be the root of content_memo_creat2 for the cast to
    // hold.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ContentMemoCreat2Binding inflate(@NonNull LayoutInflater inflater) {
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
  public static ContentMemoCreat2Binding bind(@NonNull View view, Object bindingComponent) {
    // The cast holds only when the view was inflated from content_memo_creat2.
    return (ContentMemoCreat2Binding)bind(bindingComponent, view, R.layout.content_memo_creat2);
  }

  public static ContentMemoCreat2Binding inflate(@NonNull LayoutInflater inflater,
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
  public static ContentMemoCreat2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    // The layout id decides the binding class created, so it must match this type.
    return (ContentMemoCreat2Binding)inflateInternal(inflater, R.layout.content_memo_creat2, root, attachToRoot, bindingComponent);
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
  public static ContentMemoCreat2Binding inflate(@NonNull LayoutInflater inflater,
      Object bindingComponent) {
    // Passing a null parent and false means the caller attaches the returned root itself.
    return (ContentMemoCreat2Binding)inflateInternal(inflater, R.layout.content_memo_creat2, null, false, bindingComponent);
  }
}
