/*
 * Exposes the eight id-bearing views of content_scan_connect as public final fields: a Button, a
 * CardView, an ImageView, a RecyclerView, a CustomToolbar and three TextViews. Every inflate
 * overload ends in ViewDataBinding.inflateInternal with R.layout.content_scan_connect. The bind
 * overloads wrap a view that is already inflated, using the static ViewDataBinding.bind helper.
 * Overloads without a component argument pass DataBindingUtil.getDefaultComponent().
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.brirotro.baselibrary.view.CustomToolbar;
import com.brirotro.zalnolia.R;

public abstract class ContentScanConnectBinding extends ViewDataBinding {
  @NonNull
  public final Button btnConnect;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView ivEquip;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final CustomToolbar titleBar;

  @NonNull
  public final TextView tvSao;

  @NonNull
  public final TextView tvSkip;

  @NonNull
  public final TextView tvTips;

  /**
   * tvSao, tvSkip and tvTips share the TextView type, so passing them out of order compiles but
   * silently swaps those fields. The other five parameters have distinct types.
   */
  protected ContentScanConnectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnConnect,
      CardView cardView,
      ImageView ivEquip,
      RecyclerView rv,
      CustomToolbar titleBar,
      TextView tvSao,
      TextView tvSkip,
      TextView tvTips) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnConnect = btnConnect;
    this.cardView = cardView;
    this.ivEquip = ivEquip;
    this.rv = rv;
    this.titleBar = titleBar;
    this.tvSao = tvSao;
    this.tvSkip = tvSkip;
    this.tvTips = tvTips;
  }

  @NonNull
  public static ContentScanConnectBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and attachToRoot false through the component overload, so the caller
    // must add the returned root itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ContentScanConnectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentScanConnectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root supplies layout params for the inflated view and, when attachToRoot is true, also
    // becomes its parent, following LayoutInflater.
    return (ContentScanConnectBinding)ViewDataBinding.inflateInternal(inflater, R.layout.content_scan_connect, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ContentScanConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ContentScanConnectBinding)ViewDataBinding.inflateInternal(inflater, R.layout.content_scan_connect, null, false, component);
  }

  public static ContentScanConnectBinding bind(@NonNull View view) {
    // Delegates to the component overload with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContentScanConnectBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated content_scan_connect layout for the id mapping to
    // find all eight views.
    return (ContentScanConnectBinding)bind(component, view, R.layout.content_scan_connect);
  }
}
