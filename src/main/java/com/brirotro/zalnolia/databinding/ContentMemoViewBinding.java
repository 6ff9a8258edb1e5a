/*
 * Exposes the ten id-bearing views of the content_memo_view layout as public final fields: a
 * CustomToolbar, a RecyclerView and eight TextViews. Inflation always funnels into
 * ViewDataBinding.inflateInternal with R.layout.content_memo_view. Binding an existing view goes
 * through the static ViewDataBinding.bind helper with the same layout id. Overloads without a
 * component argument supply DataBindingUtil.getDefaultComponent().
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.brirotro.baselibrary.view.CustomToolbar;
import com.brirotro.zalnolia.R;

public abstract class ContentMemoViewBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final CustomToolbar titleBar;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDoctor;

  @NonNull
  public final TextView tvHospital;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPhoto;

  @NonNull
  public final TextView tvSymptoms;

  @NonNull
  public final TextView tvTemperature;

  @NonNull
  public final TextView tvText;

  /**
   * Eight of these parameters are TextView, so the casts in the subclass must match each position
   * exactly. A swap compiles, but it silently exchanges two text fields, for example tvDate and
   * tvDoctor.
   */
  protected ContentMemoViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView rv,
      CustomToolbar titleBar,
      TextView tvDate,
      TextView tvDoctor,
      TextView tvHospital,
      TextView tvName,
      TextView tvPhoto,
      TextView tvSymptoms,
      TextView tvTemperature,
      TextView tvText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rv = rv;
    this.titleBar = titleBar;
    this.tvDate = tvDate;
    this.tvDoctor = tvDoctor;
    this.tvHospital = tvHospital;
    this.tvName = tvName;
    this.tvPhoto = tvPhoto;
    this.tvSymptoms = tvSymptoms;
    this.tvTemperature = tvTemperature;
    this.tvText = tvText;
  }

  @NonNull
  public static ContentMemoViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and attachToRoot false through the component overload, so the caller
    // attaches the returned root itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ContentMemoViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentMemoViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root supplies layout params for the inflated view and, when attachToRoot is true, also
    // becomes its parent, as LayoutInflater does.
    return (ContentMemoViewBinding)ViewDataBinding.inflateInternal(inflater, R.layout.content_memo_view, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ContentMemoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ContentMemoViewBinding)ViewDataBinding.inflateInternal(inflater, R.layout.content_memo_view, null, false, component);
  }

  public static ContentMemoViewBinding bind(@NonNull View view) {
    // Delegates to the component overload using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContentMemoViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated content_memo_view layout so that the id mapping can
    // find all ten views.
    return (ContentMemoViewBinding)bind(component, view, R.layout.content_memo_view);
  }
}
